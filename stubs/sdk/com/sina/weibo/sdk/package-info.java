/**
 * Stand-in for the Weibo Android SDK (a sign-in service that can't be had here): only the
 * members the app calls. Log-in signs in the local user whose numeric uid the JVM setting
 * {@code stub.weibo.uid} gives; with no setting the log-in is cancelled.
 */
package com.sina.weibo.sdk;
