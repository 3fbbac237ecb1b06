// Stand-in for the JPush push service's CustomMessage (cn.jpush.android.api): a pass-through
// message, whose extras are a JSON string.
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{extra='" + extra + "'}";
    }
}
