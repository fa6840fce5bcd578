/*
 * Declares three callbacks: start, one result, and a two-argument completion.
 */
package dvr.vallator.com.ait_wifi_lib.net;

public interface ResponseCallback {

    void onStart();

    void onResult(Object o);

    void onDone(Object o, Object o2);
}
