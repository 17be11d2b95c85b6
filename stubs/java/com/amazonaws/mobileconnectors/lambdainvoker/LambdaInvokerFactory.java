// Stands in for aws-android-sdk-lambda's LambdaInvokerFactory (no registry here serves that artifact):
// build(interface) gives a proxy whose @LambdaFunction methods POST their arguments as JSON to the function's
// invocation URL (https://lambda.<region>.amazonaws.com/2015-03-31/functions/<name>/invocations, answered by
// the stub server through the hosts file) and turn the JSON reply into the method's return type.
// Requests are not signed: the credentials provider is kept but never asked for keys.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LambdaInvokerFactory {
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;

    public LambdaInvokerFactory(Context context, Regions region, AWSCredentialsProvider credentialsProvider) {
        this.region = region;
        this.credentialsProvider = credentialsProvider;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                LambdaFunction f = method.getAnnotation(LambdaFunction.class);
                if (f == null) {
                    return method.invoke(this, args);
                }
                String name = f.functionName().isEmpty() ? method.getName() : f.functionName();
                return call(name, args == null || args.length == 0 ? null : args[0], method.getReturnType());
            }
        };
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] {interfaceClass}, handler);
    }

    private Object call(String name, Object arg, Class<?> returnType) throws Exception {
        URL url = new URL("https://lambda." + region.getName() + ".amazonaws.com/2015-03-31/functions/" + name + "/invocations");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        OutputStream out = con.getOutputStream();
        out.write((arg == null ? "{}" : JSONObject.wrap(arg).toString()).getBytes("UTF-8"));
        out.close();
        // Any status other than HTTP 200 becomes an IllegalStateException, and every 200 reply
        // counts as the result, whereas the SDK throws LambdaFunctionException when the function
        // itself reports an error.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("Lambda function " + name + " failed: HTTP " + con.getResponseCode());
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        in.close();
        String text = body.toString("UTF-8");
        // The SDK's Gson binder maps the reply onto any return type, but here only void, String
        // and list types are converted; any other type gets the org.json value as parsed.
        if (returnType == void.class) {
            return null;
        }
        if (returnType == String.class) {
            return text;
        }
        Object value = new JSONTokener(text).nextValue();
        if (value instanceof JSONArray && returnType.isAssignableFrom(ArrayList.class)) {
            JSONArray a = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(a.get(i));
            }
            return list;
        }
        return value;
    }
}
