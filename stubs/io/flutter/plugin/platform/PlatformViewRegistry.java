// Stand-in for the Flutter engine's platform view registry type; empty.
package io.flutter.plugin.platform;

public class PlatformViewRegistry {
}
