/*
 * Helpers that build POST bodies for MultipartPostTask. FormEncoder joins parallel name and value
 * arrays into a URL-encoded string and switches the shared request mode to FORM. PostMode holds
 * the integer mode constants. PostBodyProvider keeps the request mode and cookie as statics,
 * writes one JPEG part of a multipart body, and lets subclasses supply the body through buildBody.
 * Because those fields are static, every provider shares them and the last value written wins.
 */
package com.galmebex.ccstore.net;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class HttpPostUtils {
    /// 表單欄位的編碼
    public static final class FormEncoder {

        /**
         * Encodes the form fields and returns the data in String format.
         *
         * @param names The POST names for the form fields
         * @param values The fields' values
         * @return The encoded data string
         * @throws UnsupportedEncodingException if UTF-8 is not supported
         */
        public static String encode(String[] names, String[] values)
                throws UnsupportedEncodingException {

            for(String key :names){
                Log.d("MyPHPDataUpLoad", "key: "+key+"\n");
            }

            for(String value :values){
                Log.d("MyPHPDataUpLoad", "value: "+value+"\n");
            }

            // Names go in unencoded and values are URL-encoded as UTF-8; values must have at least
            // as many entries as names or indexing fails, and any extra values are ignored.
            // Example: names {"a","b"} with values {"x y","1&2"} gives "a=x+y&b=1%262".
            String data = "";

            for (int i = 0; i < names.length; i++) {
                if (i == 0) {
                    data += names[i] + "=" + URLEncoder.encode(values[i], "UTF-8");
                } else {
                    data += "&" + names[i] + "=" + URLEncoder.encode(values[i], "UTF-8");
                }
            }

            Log.d("MyPHPDataUpLoad", "getPHPUploadStyleString data: "+data);
            // Side effect: MultipartPostTask reads this static after calling getBody, so encoding
            // inside buildBody selects the form branch there.
            PostBodyProvider.requestMode = PostMode.FORM;
            return data;
        }
    }


    public static final class PostMode {
        /**
         * Compared against PostBodyProvider.requestMode to choose how MultipartPostTask writes the
         * body.
         */
        public static final int FORM = 0x01;
        public static final int MULTIPART = 0x02;

        static private final int VALUES[] = new int[] {
                FORM,
                MULTIPART
        };

        protected PostMode() {
            super();
        }

    }

    public static abstract class PostBodyProvider {

        /**
         * Defaults to 0, which matches neither FORM nor MULTIPART, so MultipartPostTask writes no
         * body until something sets it.
         */
        static int requestMode;
        /**
         * Read by MultipartPostTask for its Cookie header; setCookie stores null as "".
         */
        static String cookie;

        /**
         * Writes one part: a boundary line, a Content-Disposition header with the field name and
         * the last path segment as the file name, Content-Type image/jpeg, a blank line, the
         * bytes, then CRLF. Null data writes nothing, and IOExceptions are printed, not rethrown.
         * The boundary must match the Content-Type header that MultipartPostTask sets, and the
         * caller writes the closing delimiter.
         */
        public static void writeImagePart(DataOutputStream dataOS, byte[] imageByteData,
                                             Uri uri, String fieldName) {
            if(imageByteData == null){

            }else{
                ByteArrayInputStream bais = new ByteArrayInputStream(imageByteData);

                final String lineEnd = "\r\n";
                final String twoHyphens = "--";
                String boundary = "********************c8763";

                String path = uri.getPath();
                try {
                    dataOS.writeBytes(twoHyphens + boundary + lineEnd);

                    // Example: a URI path "/storage/pic/a.jpg" yields the file name "a.jpg".
                    String substr = path
                            .substring(path.lastIndexOf("/") + 1, path.length());
                    StringBuilder fileName = new StringBuilder();
                    fileName.append(substr);

                    dataOS.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";"
                            + "filename=" + "\"" + fileName.toString() + "\"" + lineEnd);
                    Log.d("MyPHPDataUpLoad", "writeImageByteData filename: " + fileName.toString());

                    // 這個 Header 是向伺服器表明接收到的檔案以圖片的格式存儲的。
                    dataOS.writeBytes("Content-Type: image/jpeg" + lineEnd);
                    dataOS.writeBytes(lineEnd);

                    // Copies the in-memory bytes in blocks of at most 256 KiB.
                    int bytesAvailable = Math.min(bais.available(), 256 * 1024);
                    byte[] buffer = new byte[bytesAvailable];
                    int bytesRead = bais.read(buffer, 0, bytesAvailable);
                    while (bytesRead > 0) {
                        dataOS.write(buffer, 0, bytesAvailable);
                        bytesAvailable = Math.min(bais.available(), 256 * 1024);
                        bytesRead = bais.read(buffer, 0, bytesAvailable);
                    }

                    dataOS.writeBytes(lineEnd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Null becomes "", which MultipartPostTask treats as having no cookie and so sends no
         * Cookie header.
         */
        public static void setCookie(String loginCookie) {
            if(loginCookie == null){
                loginCookie = "";
            }
            cookie = loginCookie;
        }

        protected abstract String buildBody();

        /**
         * Final so callers always go through buildBody; each call rebuilds the body.
         */
        public final String getBody() {
            return buildBody();
        }
    }
}
