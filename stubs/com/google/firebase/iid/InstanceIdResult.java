// Stand-in for the Firebase class InstanceIdResult: Firebase is not served to this build;
// FirebaseInstanceId hands one out with the token it made.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
