package navigation;

/** Where HomeActivity's GO_TO_TAB extra leads: a tab or a screen. */
public enum HomeTab {
    STORE, LIBRARY, COMMUNITY, COMMUNITY_CHAT, BLOGS, HELP, ABOUT, FACEBOOK, INSTAGRAM, TWITTER,
    ORDER_DETAILS, AFFILIATE, REFERRERS, LOGOUT, ACCOUNT, LIVE_SESSIONS
}
