/*
 * Stand-in for the support library's PermissionChecker, as Dexter calls it: whether this process
 * holds the permission (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {

	private PermissionChecker() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		// Never gives PERMISSION_DENIED_APP_OP; the library's also checks app ops.
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
