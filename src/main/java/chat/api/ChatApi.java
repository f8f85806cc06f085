/*
 * Declares the Retrofit endpoints of the chat backend: entities, channels, members, messages and
 * replies, reports, blocking, link previews, file uploads and auth info. Methods that take a
 * Continuation are coroutine-style calls whose result is typed as ApiResult over the body type and
 * ApiError, and their Object return carries the suspension result. Methods that return Call hand
 * back a Retrofit call for the caller to execute or enqueue. Each {name} placeholder in a path is
 * filled from the matching @Path argument, and DefaultImpls supplies default values for arguments
 * the caller leaves out, selected by a bitmask.
 */
package chat.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import model.ActivityStatus;
import model.AuthInfoRequest;
import model.BlockedUsers;
import model.Channel;
import model.ChannelFileList;
import model.ChannelList;
import model.EntityDetails;
import model.EntityList;
import model.LinkPreview;
import model.LinkPreviewRequest;
import model.MemberPage;
import model.MessagePage;
import model.MessageSuggestions;
import model.MessageUnreadResult;
import model.ReportReasons;
import model.ReportRequest;
import model.UploadResponse;
import model.UserInfo;

import errors.ApiError;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;

public interface ChatApi {

    /**
     * Member search within one channel; the search text goes out as the q query parameter, and the
     * result is a plain list of UserInfo rather than a page.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/search")
    Object searchMembers(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Query("q") String query,
            Continuation<? super ApiResult<? extends List<UserInfo>, ApiError>> continuation);

    @POST("v1/misc/links-preview")
    Object previewLinks(
            @Body LinkPreviewRequest payload,
            Continuation<? super ApiResult<? extends ArrayList<LinkPreview>, ApiError>> continuation);

    /**
     * Void response type means only the HTTP status is used; any response body is discarded.
     */
    @PATCH("v1/auth/info")
    Call<Void> updateAuthInfo(@Body AuthInfoRequest payload);

    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/report")
    Object reportMember(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Body ReportRequest payload,
            Continuation<? super ApiResult<ReportReasons, ApiError>> continuation);

    /**
     * Same endpoint as getChannelCall, exposed here as a coroutine call instead of a Call.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    Object getChannel(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            Continuation<? super ApiResult<Channel, ApiError>> continuation);

    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members")
    Object getChannelMembers(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Query("offset") Long offset,
            @Query("limit") Long limit,
            Continuation<? super ApiResult<MemberPage, ApiError>> continuation);

    /**
     * Pages through search hits by offsetDate and a batch direction; limit is a primitive int, so
     * it is always sent.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/search")
    Object getSearchMessages(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Query("offsetDate") String offsetDate,
            @Query("q") String query,
            @Query("limit") int limit,
            @Query("batch") String batch,
            Continuation<? super ApiResult<MessagePage, ApiError>> continuation);

    @GET("v1/auth/info")
    Call<UserInfo> getUserInfo();

    @GET("v1/web/ugcreport/{type}/reasons")
    Object getReportReasons(@Path("type") String type, Continuation<? super ApiResult<ReportReasons, ApiError>> continuation);

    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    Call<Channel> getChannelCall(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid);

    @GET("v1/web/entities/{entity_uuid}/channels")
    Object getChannels(@Path("entity_uuid") String entityUuid, Continuation<? super ApiResult<ChannelList, ApiError>> continuation);

    /**
     * Mentions are fetched across all entities, so no path ids are needed; paging works like
     * channel messages, by offsetDate and batch.
     */
    @GET("v1/web/mentions")
    Object getMentionsMessages(
            @Query("offsetDate") String offsetDate,
            @Query("limit") int limit,
            @Query("batch") String batch,
            Continuation<? super ApiResult<MessagePage, ApiError>> continuation);

    /**
     * The path nests an entity inside a workspace entity, so both uuids are required alongside the
     * channel uuid.
     */
    @GET("v1/web/entities/{workspace_uuid}/entities/{entity_uuid}/channels/{channel_uuid}/message-suggestions")
    Object getMessageSuggestions(
            @Path("workspace_uuid") String workspaceUuid,
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            Continuation<? super ApiResult<MessageSuggestions, ApiError>> continuation);

    @HTTP(method = "DELETE", path = "v1/auth/fcm-tokens", hasBody = true)
    Call<Void> deleteFcmTokens(@Body AuthInfoRequest payload);

    /**
     * limit=40 is fixed in the path string; Retrofit appends offsetDate, batch and canMention
     * after it, and omits any of them whose value is null.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages?limit=40")
    Object getChannelMessages(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Query("offsetDate") String offsetDate,
            @Query("batch") String batch,
            @Query("canMention") Boolean canMention,
            Continuation<? super ApiResult<MessagePage, ApiError>> continuation);

    /**
     * Resolved against the base URL without the v1 prefix; the POST sends no body.
     */
    @POST("users/blocked")
    Object listBlockedUsers(Continuation<? super ApiResult<BlockedUsers, ApiError>> continuation);

    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/report")
    Object reportMessage(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Path("message_uuid") String messageUuid,
            @Body ReportRequest payload,
            Continuation<? super ApiResult<ReportReasons, ApiError>> continuation);

    /**
     * Replies to one message; includeMessage and limit are nullable, so a null leaves that
     * parameter out of the query.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/replies")
    Object getMessageReplies(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Path("message_uuid") String messageUuid,
            @Query("offsetDate") String offsetDate,
            @Query("canMention") Boolean canMention,
            @Query("includeMessage") Boolean includeMessage,
            @Query("limit") Long limit,
            Continuation<? super ApiResult<MessagePage, ApiError>> continuation);

    @GET("v1/web/entities/{entity_uuid}/channels")
    Call<ChannelList> getChannelsCall(@Path("entity_uuid") String entityUuid);

    @GET("v1/web/entities/{entity_uuid}")
    Call<EntityDetails> getEntityCall(@Path("entity_uuid") String entityUuid);

    @GET("v1/web/entities")
    Object getEntities(Continuation<? super ApiResult<EntityList, ApiError>> continuation);

    /**
     * Files are addressed by channel uuid alone, with no entity segment in the path.
     */
    @GET("v1/web/channel/{channelUUID}/files")
    Object getChannelFiles(@Path("channelUUID") String channelUuid, Continuation<? super ApiResult<ChannelFileList, ApiError>> continuation);

    @GET("v1/web/user/activity-status")
    Call<ActivityStatus> getActivityStatus();

    @POST("users/{userId}/unblock")
    Call<Void> unblockUser(@Path("userId") String userId);

    @POST("users/{userId}/block")
    Call<Void> blockUser(@Path("userId") String userId);

    @Headers({
            "Accept: */*"
    })
    @Multipart
    @POST("v1/misc/upload-file")
    Call<UploadResponse> uploadFile(@Part List<MultipartBody.Part> parts);

    /**
     * The same MessageUnreadResult type serves as both the request body and the response type.
     */
    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/{message_uuid}/unread")
    Call<MessageUnreadResult> markMessageUnread(
            @Path("entity_uuid") String entityUuid,
            @Path("channel_uuid") String channelUuid,
            @Path("message_uuid") String messageUuid,
            @Body MessageUnreadResult params);

    // Helpers that fill in default parameter values for the bits set in mask.
    final class DefaultImpls {
        /**
         * Mask bit n marks the nth argument after self as omitted, so canMention, the fifth, is
         * bit 0x10. For example, mask 0x10 with canMention null sends Boolean.TRUE.
         */
        public static Object getChannelMessages(ChatApi self, String entityUuid, String channelUuid, String offsetDate, String batch, Boolean canMention, Continuation continuation, int mask, Object ignored) {
            // A non-null trailing marker means a super call with default arguments, which is
            // rejected here.
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getChannelMessages");
            return self.getChannelMessages(entityUuid, channelUuid, offsetDate, batch, (mask & 0x10) != 0 ? Boolean.TRUE : canMention, continuation);
        }

        public static Object getMentionsMessages(ChatApi self, String offsetDate, int limit, String batch, Continuation continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMentionsMessages");
            // Bit 0x2 defaults limit to 40 and bit 0x4 defaults batch to "previous". With mask 0x6
            // the call becomes (offsetDate, 40, "previous"). offsetDate has no default, so bit 0x1
            // is ignored.
            return self.getMentionsMessages(offsetDate, (mask & 0x2) != 0 ? 40 : limit, (mask & 0x4) != 0 ? "previous" : batch, continuation);
        }

        public static Object getMessageReplies(ChatApi self, String entityUuid, String channelUuid, String messageUuid, String offsetDate, Boolean canMention, Boolean includeMessage, Long limit, Continuation continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessageReplies");
            // Bits 0x10, 0x20 and 0x40 default canMention to TRUE, includeMessage to TRUE and
            // limit to 20. For example, mask 0x70 sends TRUE, TRUE and 20L whatever was passed.
            return self.getMessageReplies(entityUuid, channelUuid, messageUuid, offsetDate, (mask & 0x10) != 0 ? Boolean.TRUE : canMention, (mask & 0x20) != 0 ? Boolean.TRUE : includeMessage, (mask & 0x40) != 0 ? Long.valueOf(20L) : limit, continuation);
        }

        public static Object getSearchMessages(ChatApi self, String entityUuid, String channelUuid, String offsetDate, String query, int limit, String batch, Continuation continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSearchMessages");
            // Bit 0x10 defaults limit to 40 and bit 0x20 defaults batch to "previous"; the other
            // arguments are always forwarded as given.
            return self.getSearchMessages(entityUuid, channelUuid, offsetDate, query, (mask & 0x10) != 0 ? 40 : limit, (mask & 0x20) != 0 ? "previous" : batch, continuation);
        }
    }
}
