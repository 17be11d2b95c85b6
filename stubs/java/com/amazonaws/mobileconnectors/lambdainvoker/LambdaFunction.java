// Stands in for aws-android-sdk-lambda's LambdaFunction (no registry here serves that artifact):
// marks an interface method as a Lambda function call; only the member the code uses.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {
    /** The function's name; empty means the method's name. */
    String functionName() default "";
}
