/*
 * Holds the shared-preference flag key and the completion broadcast action name used by
 * RegistrationIntentService.
 */
package com.altarex.present.utils;

public class AltaRexPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
