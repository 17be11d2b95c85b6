/*
 * Fetches an RSA public key from an AWS Lambda function, using Cognito credentials in the
 * AP_NORTHEAST_1 region, and performs hybrid encryption with it. getPublicKey and getPublicKeyTest
 * call different LambdaInterface functions but map the returned list in the same way. Both return
 * null on any exception. RSA_AES_ENCRYPT encrypts the payload with a freshly generated AES key and
 * encrypts that key with the RSA public key.
 */
package com.galmebex.tools.snslogin.lambda;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;
import com.galmebex.tools.snslogin.encrypt.AES;
import com.galmebex.tools.snslogin.encrypt.RSA;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import org.json.JSONObject;

public class getPublicKeyHelper {
    private LambdaInterface myInterface;

    /**
     * Builds the Lambda invoker proxy once per helper, with the same fixed region for credentials
     * and invocation.
     */
    public getPublicKeyHelper(Context mContext, String AWS_POOL_ID) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                mContext,
                AWS_POOL_ID,
                Regions.AP_NORTHEAST_1
        );

        final LambdaInvokerFactory factory = new LambdaInvokerFactory(
                mContext,
                Regions.AP_NORTHEAST_1,
                credentialsProvider
        );

        myInterface = factory.build(LambdaInterface.class);
    }

    public JSONObject getPublicKey() {
        try {
            JSONObject _data_json = new JSONObject();

            // The Lambda proxy call is synchronous and goes over the network, so callers must run
            // it off the main thread.
            ArrayList<?> myResult = myInterface.get_pukey();

            // Element 0 becomes "id" and element 1 becomes "key". Further elements are ignored,
            // and a one-element list yields only "id".
            for (int i = 0; i < myResult.size(); i++) {
                if (i == 0) {
                    _data_json.put("id", myResult.get(i));
                } else if (i == 1) {
                    _data_json.put("key", myResult.get(i));
                }
            }
            return _data_json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getPublicKeyTest() {
        try {
            JSONObject _data_json = new JSONObject();
            ArrayList<?> myResult = myInterface.get_pukey_test();
            for (int i = 0; i < myResult.size(); i++) {
                if (i == 0) {
                    _data_json.put("id", myResult.get(i));
                } else if (i == 1) {
                    _data_json.put("key", myResult.get(i));
                }
            }
            return _data_json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns {"key", "data"}, both Base64 with no wrapping or padding, or null if any step
     * throws. The string getBytes calls use the platform default charset.
     */
    public JSONObject RSA_AES_ENCRYPT(String mPublicKeyBase64, String mPlainData) {
        try {
            String _s_AES_Key = AES.generateKeyString();
            RSAPublicKey _mRSAPublicKey = RSA.loadPublicKey(mPublicKeyBase64);
            byte[] data_byteAES = AES.encrypt(mPlainData.getBytes(), _s_AES_Key.getBytes());

            // Only the short AES key goes through RSA; the payload itself, of any length, is
            // AES-encrypted.
            byte[] key_byteRSA = RSA.encryptByPublicKey(_s_AES_Key.getBytes(), _mRSAPublicKey);
            JSONObject _result_json = new JSONObject();

            _result_json
                    .put("key", Base64.encodeToString(key_byteRSA, Base64.NO_WRAP | Base64.NO_PADDING))
                    .put("data", Base64.encodeToString(data_byteAES, Base64.NO_WRAP | Base64.NO_PADDING));

            return _result_json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
