/*
 * Status code and body filled in by NetHelper's synchronous requests.
 */
package dvr.vallator.com.ait_wifi_lib.net;

public  class HttpResult{

    public Integer statusCode;

    public String body;
}
