// Stand-in for the Fabric SDK class Kit: Fabric is shut down and not served to this build;
// this is the common type of what Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
