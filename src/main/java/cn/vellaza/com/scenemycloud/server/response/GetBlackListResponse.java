/*
 * Declares an empty nested ResultEntity type; neither class holds fields.
 */
package cn.vellaza.com.scenemycloud.server.response;

public class GetBlackListResponse {
    public static class ResultEntity {
    }
}
