/**
 * Stand-in for the Facebook Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. Log-in signs in the local user named by the JVM setting
 * {@code stub.facebook.user} ("id,email"); with no setting the log-in is cancelled.
 */
package com.facebook;
