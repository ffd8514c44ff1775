/*
 * Stand-in for the app-update service's answer (see UmengUpdateAgent); the stand-in never has one.
 */
package com.umeng.update;

public class UpdateResponse {
}
