// Stand-in for the share SDK's platform (one share target); it holds no real account.
package cn.sharesdk.framework;

public class Platform {

	Platform() {
	}

	/** No account is ever stored here, so there is nothing to remove. */
	public void removeAccount(boolean removeCookie) {
	}
}
