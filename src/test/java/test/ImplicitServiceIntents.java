package test;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android's rule for service intents, where Robolectric refuses every implicit one: an intent with
 * neither component nor package is refused only above target SDK 19. Use with
 * {@code @Config(shadows = ImplicitServiceIntents.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceIntents extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		if (service.getComponent() == null && service.getPackage() == null
				&& RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 19) {
			throw new IllegalArgumentException("Service Intent must be explicit: " + service);
		}
	}
}
