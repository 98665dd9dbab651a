package com.solvavo.middleware.appservices.common.dataaccess.dto;

/**
 * The response of an object-service data access that metadata is prepared for.
 */
public class ResponseDto {
}
