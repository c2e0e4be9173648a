// Stand-in for Getui's GTCmdMessage: the result of a command sent to the push service.
// No push service runs here, so none is ever made; the type exists for GTIntentService.
package com.igexin.sdk.message;

/**
 * A command result from the push service (none arrive in this stand-in).
 */
public class GTCmdMessage {
}
