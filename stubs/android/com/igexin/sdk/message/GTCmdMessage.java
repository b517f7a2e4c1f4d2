// Stand-in for the Getui SDK's com.igexin.sdk.message.GTCmdMessage: the result of an SDK command;
// the app only names the type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
