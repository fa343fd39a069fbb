/*
 * Runs interceptors in list order: process hands the request to the interceptor at index along
 * with a new chain one step further on, which that interceptor may call process on.
 */
package com.taptap.sdk.components.support.webview.inteceptor

internal class RealChain<Request, Response>(
    private val interceptors: List<Interceptor<Request, Response>> = listOf(),
    override val index: Int = 0,
    override val request: Request? = null
) : Interceptor.Chain<Request, Response> {
    override fun getInterceptors(): List<Interceptor<Request, Response>> {
        return interceptors
    }

    override fun process(request: Request): Response {
        if (index < interceptors.size) {
            val chain =
                RealChain(interceptors = interceptors, index = index + 1, request = request)
            val interceptor = interceptors[index]
            return interceptor.intercept(chain)
        } else {
            // Reached if the list is empty or the last interceptor calls process again.
            throw IllegalArgumentException("interceptors index out of range")
        }
    }
}
