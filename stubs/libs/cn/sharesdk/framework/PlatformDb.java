// Stand-in for ShareSDK's PlatformDb: what a platform keeps about its signed-in user.
package cn.sharesdk.framework;

/**
 * The stored account of a platform; empty until a user-info request completes.
 */
public class PlatformDb {

    private String userId;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
