/*
 * Pairs each credential setting's name as held on an endpoint with the name it takes in an
 * operation, for REST, RDBMS and AWS API Gateway credentials.
 */
package com.wellato.sd.entity;

public enum SecureConfigParams {
    USER_ID_REST("userid", "userid"),
    PASSWORD_REST("pwd", "pwd"),
    USER_ID_RDBMS("rdbmsUserId", "user"),
    PASSWORD_RDBMS("Password", "password"),
    ACCESS_KEY_AWSAPI("AWSAPIGatewayAccessKeyId", "AWSAPIGatewayAccessKeyId"),
    SECRET_KEY_AWSAPI("AWSAPIGatewaySecretKey","AWSAPIGatewaySecretKey");

    private String endpointParam;
    private String operationParam;

    private SecureConfigParams(String paramName, String replaceName) {
        this.endpointParam = paramName;
        this.operationParam = replaceName;
    }

    public String getEndpointParam() {
        return endpointParam;
    }

    public String getOperationParam() {
        return operationParam;
    }

}
