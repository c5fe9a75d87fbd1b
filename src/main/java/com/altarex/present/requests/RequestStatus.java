/*
 * Outcome states that RequestService records for its latest request.
 */
package com.altarex.present.requests;

enum RequestStatus {
    IDLE, PROCESSING, NOT_INITIALIZED, FAILED_OR_EMPTY, SUCCESS
}
