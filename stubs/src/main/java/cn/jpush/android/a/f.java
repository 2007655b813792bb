/*
 * Stand-in for a JPush client class (cn.jpush.android.a.f): the message handler of the locator d.
 */
package cn.jpush.android.a;

import android.os.Handler;

final class f extends Handler {
}
