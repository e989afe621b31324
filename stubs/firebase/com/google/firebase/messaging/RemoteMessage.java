// Stand-in for Firebase Cloud Messaging's message type; the app only receives and ignores it.
package com.google.firebase.messaging;

public class RemoteMessage {
}
