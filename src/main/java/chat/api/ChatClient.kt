package chat.api

import com.galridex.applicationlevel.ApplicationLevel
import errors.ApiError
import model.ChatMessage
import model.MessagePage
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import util.SessionUtility
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * The chat's client: [ChatApi] on Retrofit at the app's server (the base-URL setting), each
 * request carrying the session (authToken, userId, orgId) as the rest of the app's requests do.
 * Suspend routes answer [ApiResult]: the body, or the status and text the server sent.
 */
object ChatClient {

    /** Sending a message: a route ChatApi does not describe. */
    interface Messages {
        class Text(val text: String)

        @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages")
        fun send(@Path("entity_uuid") entityUuid: String, @Path("channel_uuid") channelUuid: String, @Body body: Text): Call<ChatMessage>
    }

    private fun retrofit(): Retrofit {
        val app = ApplicationLevel.getInstance()
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().addQueryParameter("orgId", app.orgId)
            if (app.authToken.isNotEmpty()) {
                url.addQueryParameter("authToken", app.authToken).addQueryParameter("userId", app.currentUserId)
            }
            chain.proceed(chain.request().newBuilder().url(url.build()).build())
        }.build()
        return Retrofit.Builder().baseUrl(app.hostUrl).client(http)
            .addCallAdapterFactory(ResultAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    @JvmStatic
    fun api(): ChatApi = retrofit().create(ChatApi::class.java)

    @JvmStatic
    fun messages(): Messages = retrofit().create(Messages::class.java)

    /** A channel's latest messages (ChatApi.getChannelMessages), waited for: for callers off the main thread. */
    @JvmStatic
    fun channelMessages(entityUuid: String, channelUuid: String): MessagePage? = kotlinx.coroutines.runBlocking {
        (api().getChannelMessages(entityUuid, channelUuid, null, "previous", true) as? ApiResult.Success)?.data
    }

    /**
     * Asks the server whether any channel of the org's community has unread messages and tells the
     * listeners (the home's badge). A guest has none.
     */
    @JvmStatic
    fun refreshUnread() {
        val app = ApplicationLevel.getInstance()
        if (!SessionUtility.getInstance(app).isLoggedIn) {
            t7.ChatApi.setUnread(false)
            return
        }
        network.ApiClient.inBackground({ api().getChannelsCall(app.orgId).execute().body() }) { list ->
            if (list != null) t7.ChatApi.setUnread(list.data.any { it.unreadCount > 0 })
        }
    }

    /** Retrofit's suspend routes ask for Call<ApiResult<T, E>>: the body or the error, never a throw. */
    private object ResultAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != Call::class.java) return null
            val result = getParameterUpperBound(0, returnType as ParameterizedType)
            if (getRawType(result) != ApiResult::class.java) return null
            var body = (result as ParameterizedType).actualTypeArguments[0]
            if (body is WildcardType) body = body.upperBounds[0]
            return object : CallAdapter<Any, Call<ApiResult<Any, ApiError>>> {
                override fun responseType() = body
                override fun adapt(call: Call<Any>): Call<ApiResult<Any, ApiError>> = ResultCall(call)
            }
        }
    }

    private class ResultCall(private val delegate: Call<Any>) : Call<ApiResult<Any, ApiError>> {
        override fun enqueue(callback: Callback<ApiResult<Any, ApiError>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    val body = response.body()
                    val result: ApiResult<Any, ApiError> = if (response.isSuccessful && body != null) ApiResult.Success(body)
                    else ApiResult.Failure(ApiError(response.code(), response.errorBody()?.string().orEmpty()))
                    callback.onResponse(this@ResultCall, Response.success(result))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onResponse(this@ResultCall, Response.success(ApiResult.Failure(ApiError(0, t.message.orEmpty()))))
                }
            })
        }

        override fun execute(): Response<ApiResult<Any, ApiError>> = throw UnsupportedOperationException("suspend routes only")
        override fun clone(): Call<ApiResult<Any, ApiError>> = ResultCall(delegate.clone())
        override fun isExecuted() = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled() = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): okio.Timeout = delegate.timeout()
    }
}
