// Stand-in for the RongCloud SDK: base of message contents; the stand-in screen shows toString().
package io.rong.imlib.model;

public abstract class MessageContent {
}
