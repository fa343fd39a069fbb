/*
 * One step of an interceptor chain: it gets the chain positioned after itself, reads the request
 * there and either answers or hands the request on with chain.process.
 */
package com.taptap.sdk.components.support.webview.inteceptor

interface Interceptor<Request, Response> {
    fun intercept(chain: Chain<Request, Response>): Response

    interface Chain<Request, Response> {
        val index: Int
        val request: Request?

        fun getInterceptors(): List<Interceptor<Request, Response>>

        fun process(request: Request): Response
    }
}
