// Stand-in for the SMS verification SDK's result callback.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
