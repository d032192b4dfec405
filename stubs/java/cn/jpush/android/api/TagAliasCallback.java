// Stand-in for JPush's alias/tags result callback (the real client is not served by any registry).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
