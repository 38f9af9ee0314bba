package app.plugin.binding;

import android.content.Context;

import io.flutter.embedding.engine.d_2;
import io.flutter.plugin.platform.j_2;
import io.flutter.view.e_2;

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
    private final io.flutter.embedding.engine.a_2 engine;
    private final e_2 textures;
    private final j_2 platformViews;
    private final Lifecycle lifecycle;
    private final d_2 registrar;

    public PluginBinding(
            Context context,
            io.flutter.embedding.engine.a_2 engine,
            Messenger messenger,
            e_2 textures,
            j_2 platformViews,
            Lifecycle lifecycle,
            d_2 registrar) {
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
    public e_2 getTextures() {
      return textures;
    }

    /**
     * Returns the engine given to this binding.
     */
    @Deprecated
    public io.flutter.embedding.engine.a_2 getFlutterEngine() {
      return engine;
    }
  }

  void attach(PluginBinding binding);

  void detach(PluginBinding binding);
}
