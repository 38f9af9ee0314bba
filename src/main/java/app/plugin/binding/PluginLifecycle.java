package app.plugin.binding;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import messaging.Messenger;

/**
 * Implemented by plugins that are attached to and detached from an engine.
 */
public interface PluginLifecycle {
  interface Lifecycle {
  }

  /**
   * The objects handed to a plugin when it is attached or detached.
   */
  class PluginBinding {
    private final Context context;
    private final Messenger messenger;
    private final io.flutter.embedding.engine.FlutterEngine engine;
    private final TextureRegistry textures;
    private final PlatformViewRegistry platformViews;
    private final Lifecycle lifecycle;
    private final FlutterEngineGroup registrar;

    public PluginBinding(
            Context context,
            io.flutter.embedding.engine.FlutterEngine engine,
            Messenger messenger,
            TextureRegistry textures,
            PlatformViewRegistry platformViews,
            Lifecycle lifecycle,
            FlutterEngineGroup registrar) {
      this.context = context;
      this.engine = engine;
      this.messenger = messenger;
      this.textures = textures;
      this.platformViews = platformViews;
      this.lifecycle = lifecycle;
      this.registrar = registrar;
    }

    /**
     * Returns the {@link Messenger} given to this binding.
     */
    public Messenger getMessenger() {
      return messenger;
    }

    /**
     * Returns the context given to this binding.
     */
    public Context getContext() {
      return context;
    }

    /** Returns the textures given to this binding. */
    public TextureRegistry getTextures() {
      return textures;
    }

    /**
     * Returns the engine given to this binding.
     */
    @Deprecated
    public io.flutter.embedding.engine.FlutterEngine getFlutterEngine() {
      return engine;
    }
  }

  void attach(PluginBinding binding);

  void detach(PluginBinding binding);
}
