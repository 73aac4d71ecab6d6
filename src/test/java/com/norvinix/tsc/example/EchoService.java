/*
 * Declares a proxied echo call whose processor, interceptor and result transformer are chosen by
 * bean name through annotations.
 */
package com.norvinix.tsc.example;

import com.norvinix.tsc.annotation.Interceptor;
import com.norvinix.tsc.annotation.Processor;
import com.norvinix.tsc.annotation.ResultTransfor;

@Processor(beanName = "echoProcessor")
@Interceptor(beanName = { "logInterceptor" })
@ResultTransfor(beanName = "stringResultTransfor")
public interface EchoService {

	String send(String text);

}
