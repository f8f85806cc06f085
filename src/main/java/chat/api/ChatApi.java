package chat.api;

import bw.a_2;
import bw.f_2;
import bw.h_2;
import bw.k_2;
import bw.l_2;
import bw.n_2;
import bw.o_2;
import bw.q_2;
import bw.s_2;
import bw.t_2;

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

import hq.d_2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import yv.b_2;

/**
 * Each {name} placeholder in a path must match the string in one parameter annotation exactly, or
 * that segment cannot be filled in.
 */
public interface ChatApi {

    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/search")
    Object searchMembers(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @t_2("q") String query,
            d_2<? super ApiResult<? extends List<UserInfo>, ApiError>> continuation);

    @o_2("v1/misc/links-preview")
    Object previewLinks(
            @a_2 LinkPreviewRequest payload,
            d_2<? super ApiResult<? extends ArrayList<LinkPreview>, ApiError>> continuation);

    /**
     * Shares the v1/auth/info path with getUserInfo, so move both together if the route changes.
     */
    @n_2("v1/auth/info")
    b_2<Void> updateAuthInfo(@a_2 AuthInfoRequest payload);

    @o_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/report")
    Object reportMember(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @a_2 ReportRequest payload,
            d_2<? super ApiResult<ReportReasons, ApiError>> continuation);

    /**
     * Same route as getChannelCall. The two differ only in how the result is delivered, so keep
     * their paths identical.
     */
    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    Object getChannel(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            d_2<? super ApiResult<Channel, ApiError>> continuation);

    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members")
    Object getChannelMembers(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @t_2("offset") Long offset,
            @t_2("limit") Long limit,
            d_2<? super ApiResult<MemberPage, ApiError>> continuation);

    /**
     * limit is a primitive int here, so it can never be left null. DefaultImpls.getSearchMessages
     * supplies 40 when the caller omits it.
     */
    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/search")
    Object getSearchMessages(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @t_2("offsetDate") String offsetDate,
            @t_2("q") String query,
            @t_2("limit") int limit,
            @t_2("batch") String batch,
            d_2<? super ApiResult<MessagePage, ApiError>> continuation);

    @f_2("v1/auth/info")
    b_2<UserInfo> getUserInfo();

    @f_2("v1/web/ugcreport/{type}/reasons")
    Object getReportReasons(@s_2("type") String type, d_2<? super ApiResult<ReportReasons, ApiError>> continuation);

    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    b_2<Channel> getChannelCall(@s_2("entity_uuid") String entityUuid, @s_2("channel_uuid") String channelUuid);

    /**
     * Same route as getChannelsCall; change both together.
     */
    @f_2("v1/web/entities/{entity_uuid}/channels")
    Object getChannels(@s_2("entity_uuid") String entityUuid, d_2<? super ApiResult<ChannelList, ApiError>> continuation);

    @f_2("v1/web/mentions")
    Object getMentionsMessages(
            @t_2("offsetDate") String offsetDate,
            @t_2("limit") int limit,
            @t_2("batch") String batch,
            d_2<? super ApiResult<MessagePage, ApiError>> continuation);

    /**
     * The route nests twice: workspace_uuid first, then entity_uuid beneath it, then the channel.
     */
    @f_2("v1/web/entities/{workspace_uuid}/entities/{entity_uuid}/channels/{channel_uuid}/message-suggestions")
    Object getMessageSuggestions(
            @s_2("workspace_uuid") String workspaceUuid,
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            d_2<? super ApiResult<MessageSuggestions, ApiError>> continuation);

    /**
     * hasBody = true lets this DELETE carry the payload. It takes the same request type as
     * updateAuthInfo.
     */
    @h_2(method = "DELETE", path = "v1/auth/fcm-tokens", hasBody = true)
    b_2<Void> deleteFcmTokens(@a_2 AuthInfoRequest payload);

    /**
     * The limit is fixed at 40 inside the path, so this method has no limit parameter. The query
     * values below are appended after it.
     */
    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages?limit=40")
    Object getChannelMessages(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @t_2("offsetDate") String offsetDate,
            @t_2("batch") String batch,
            @t_2("canMention") Boolean canMention,
            d_2<? super ApiResult<MessagePage, ApiError>> continuation);

    /**
     * Unlike the rest of this interface, the users/ routes here and in block and unblock have no
     * v1/ prefix.
     */
    @o_2("users/blocked")
    Object listBlockedUsers(d_2<? super ApiResult<BlockedUsers, ApiError>> continuation);

    @o_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/report")
    Object reportMessage(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @s_2("message_uuid") String messageUuid,
            @a_2 ReportRequest payload,
            d_2<? super ApiResult<ReportReasons, ApiError>> continuation);

    @f_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/replies")
    Object getMessageReplies(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @s_2("message_uuid") String messageUuid,
            @t_2("offsetDate") String offsetDate,
            @t_2("canMention") Boolean canMention,
            @t_2("includeMessage") Boolean includeMessage,
            @t_2("limit") Long limit,
            d_2<? super ApiResult<MessagePage, ApiError>> continuation);

    @f_2("v1/web/entities/{entity_uuid}/channels")
    b_2<ChannelList> getChannelsCall(@s_2("entity_uuid") String entityUuid);

    @f_2("v1/web/entities/{entity_uuid}")
    b_2<EntityDetails> getEntityCall(@s_2("entity_uuid") String entityUuid);

    @f_2("v1/web/entities")
    Object getEntities(d_2<? super ApiResult<EntityList, ApiError>> continuation);

    /**
     * The placeholder is spelled channelUUID here, not channel_uuid, and the annotation must use
     * the same spelling.
     */
    @f_2("v1/web/channel/{channelUUID}/files")
    Object getChannelFiles(@s_2("channelUUID") String channelUuid, d_2<? super ApiResult<ChannelFileList, ApiError>> continuation);

    @f_2("v1/web/user/activity-status")
    b_2<ActivityStatus> getActivityStatus();

    @o_2("users/{userId}/unblock")
    b_2<Void> unblockUser(@s_2("userId") String userId);

    @o_2("users/{userId}/block")
    b_2<Void> blockUser(@s_2("userId") String userId);

    @k_2({
            "Accept: */*"
    })
    @l_2
    @o_2("v1/misc/upload-file")
    b_2<UploadResponse> uploadFile(@q_2 List<MultipartBody.Part> parts);

    /**
     * The path uses singular message/, as message/search does, not the messages/ of the replies
     * and report routes. MessageUnreadResult is both the body and the result type.
     */
    @o_2("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/{message_uuid}/unread")
    b_2<MessageUnreadResult> markMessageUnread(
            @s_2("entity_uuid") String entityUuid,
            @s_2("channel_uuid") String channelUuid,
            @s_2("message_uuid") String messageUuid,
            @a_2 MessageUnreadResult params);

    // Helpers that fill in default parameter values for the bits set in mask.
    final class DefaultImpls {
        /**
         * Mask bit n stands for parameter n, counting from 0 after self, so 0x10 is canMention.
         * Only that bit has a default (TRUE); any other set bit passes its argument through
         * unchanged. A non-null last argument always throws.
         */
        public static Object getChannelMessages(ChatApi self, String entityUuid, String channelUuid, String offsetDate, String batch, Boolean canMention, d_2 continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getChannelMessages");
            return self.getChannelMessages(entityUuid, channelUuid, offsetDate, batch, (mask & 0x10) != 0 ? Boolean.TRUE : canMention, continuation);
        }

        public static Object getMentionsMessages(ChatApi self, String offsetDate, int limit, String batch, d_2 continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMentionsMessages");
            // Bit 0x2 sets limit to 40 and bit 0x4 sets batch to "previous". offsetDate (0x1) has
            // no default, so mask 0x6 sends the caller's offsetDate with limit 40 and batch
            // previous.
            return self.getMentionsMessages(offsetDate, (mask & 0x2) != 0 ? 40 : limit, (mask & 0x4) != 0 ? "previous" : batch, continuation);
        }

        public static Object getMessageReplies(ChatApi self, String entityUuid, String channelUuid, String messageUuid, String offsetDate, Boolean canMention, Boolean includeMessage, Long limit, d_2 continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessageReplies");
            // Bits 0x10 and 0x20 default canMention and includeMessage to TRUE, and 0x40 defaults
            // limit to 20. Mask 0x70 applies all three.
            return self.getMessageReplies(entityUuid, channelUuid, messageUuid, offsetDate, (mask & 0x10) != 0 ? Boolean.TRUE : canMention, (mask & 0x20) != 0 ? Boolean.TRUE : includeMessage, (mask & 0x40) != 0 ? Long.valueOf(20L) : limit, continuation);
        }

        public static Object getSearchMessages(ChatApi self, String entityUuid, String channelUuid, String offsetDate, String query, int limit, String batch, d_2 continuation, int mask, Object ignored) {
            if (ignored != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSearchMessages");
            // Bit 0x10 defaults limit to 40 and 0x20 defaults batch to "previous". These match the
            // mention defaults and the 40 fixed in the channel messages path.
            return self.getSearchMessages(entityUuid, channelUuid, offsetDate, query, (mask & 0x10) != 0 ? 40 : limit, (mask & 0x20) != 0 ? "previous" : batch, continuation);
        }
    }
}
