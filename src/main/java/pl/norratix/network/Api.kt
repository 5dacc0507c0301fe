/*
 * Declares the backend's Retrofit endpoints as RxJava Observables. They cover senders and their
 * messages, phone registration, tokens, suspensions, polls, terms and the vacation profile.
 * Retrofit generates the implementation, so each returned Observable makes its request only when
 * subscribed. Several message queries take their start point from SendersPreferences.messagesSince
 * by default.
 */
package pl.norratix.network

import okhttp3.MultipartBody
import pl.norratix.model.Message
import pl.norratix.model.MessageList
import pl.norratix.prefs.SendersPreferences
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface Api {

    @GET("senders")
    fun senders(): Observable<SendersResponse>

    /**
     * The since default is read from SendersPreferences on every call without that argument. If it
     * is null, Retrofit leaves the query parameter out, so the request goes out without since.
     */
    @GET("senders/{senderId}/messages")
    fun messages(
        @Path("senderId") senderId: String,
        @Query("since") since: String? = SendersPreferences.messagesSince
    ): Observable<MessageList>

    @POST("generateOneTimeCode")
    fun generateCode(@Body phoneNumber: ValidateNumberBody): Observable<Any>

    @POST("users")
    fun register(@Body body: RegisterBody): Observable<RegisterResponse>

    @DELETE("users")
    fun deleteNumber(): Observable<Any>

    @DELETE("users")
    fun unregister(): Observable<Any>

    @POST("message/{sender_id}")
    fun sendMessage(
        @Path("sender_id") senderId: String,
        @Body parts: MultipartBody
    ): Observable<Message>

    @POST("message/{sender_id}")
    fun sendPlainMessage(
        @Path("sender_id") senderId: String,
        @Body body: MultipartBody
    ): Observable<Message>

    @PUT("users/token")
    fun addToken(@Body body: AddTokenBody): Observable<Any>

    @POST("users/suspension")
    fun createSuspension(@Body body: SuspensionBody): Observable<Any>

    @PUT("users/suspension")
    fun updateSuspension(@Body body: SuspensionBody): Observable<Any>

    @DELETE("users/suspension")
    fun deleteSuspension(): Observable<Any>

    @GET("users/suspension")
    fun getSuspension(): Observable<SuspensionBody>

    /**
     * The poll id goes both into the path and into the poll_id form field. Answers is marked
     * encoded, so the caller must pass an already form-encoded string, which Retrofit sends
     * unchanged.
     */
    @FormUrlEncoded
    @POST("poll/{poll_id}")
    fun sendPoll(
        @Path("poll_id") pollId: String,
        @Field("poll_id") pollIdField: String,
        @Field(value = "answers", encoded = true) answers: String
    ): Observable<Any>

    @GET("poll/{poll_id}")
    fun getPoll(
        @Path("poll_id") pollId: String
    ): Observable<EncodedPoll>

    @GET("terms")
    fun getTerms(): Observable<TermsResponse>

    @POST("terms/acceptTerms")
    fun acceptTerms(): Observable<Any>

    @POST("users/profile")
    fun setVacationMode(@Body body: VacationModeBody): Observable<Any>

    /**
     * Queries messages for one sender between from and to, with includeMessages defaulting to
     * BOTH. The reply splits the results into direct and general lists.
     */
    @GET("message")
    fun getMessages(
        @Query("senderId") senderId: String,
        @Query("from") from: String? = SendersPreferences.messagesSince,
        @Query("to") to: String,
        @Query("includeMessages") includeMessages: String? = "BOTH"
    ): Observable<MessagesResponse>

    @GET("message")
    fun getNewestMessages(
        @Query("senderId") senderId: String,
        @Query("from") from: String? = SendersPreferences.messagesSince,
        @Query("includeMessages") includeMessages: String? = "BOTH"
    ): Observable<MessagesResponse>

    /**
     * Same query as the overload above, but with no senderId parameter at all.
     */
    @GET("message")
    fun getNewestMessages(
        @Query("from") from: String? = SendersPreferences.messagesSince,
        @Query("includeMessages") includeMessages: String? = "BOTH"
    ): Observable<MessagesResponse>
}
