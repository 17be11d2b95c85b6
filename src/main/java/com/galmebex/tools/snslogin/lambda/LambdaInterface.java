/*
 * Declares remote functions for the Lambda invoker: each annotated method is called by its
 * functionName, and the JSON result comes back as an ArrayList. The test variant has the same
 * shape.
 */
package com.galmebex.tools.snslogin.lambda;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

import java.util.ArrayList;

/**
 * The Lambda functions that hand out the RSA public key: [0] key id, [1] Base64 public key.
 */
public interface LambdaInterface {
    @LambdaFunction(functionName = "get_pukey")
    ArrayList<?> get_pukey();

    @LambdaFunction(functionName = "get_pukey_test")
    ArrayList<?> get_pukey_test();
}
