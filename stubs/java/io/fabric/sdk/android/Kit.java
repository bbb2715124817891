// Stand-in for the Fabric SDK, which is not served here: a kit that Fabric.with takes; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
