package expo.modules;

import alvovio.modules.audiotranscoder.AlvovioAudioTranscoderModule;
import com.alvovio.expo.singular.ExpoSingularModule;
import com.alvovio.expo.singular.ExpoSingularPackage;
import expo.modules.core.interfaces.Package;
import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.List;

/**
 * What Expo's autolinking generates for this app: the Expo packages whose lifecycle listeners the
 * host calls, and the Expo modules it creates.
 */
public class ExpoModulesPackageList {
  public static List<Package> getPackageList() {
    return Arrays.<Package>asList(new ExpoSingularPackage());
  }

  public List<Class<? extends Module>> getModulesList() {
    return Arrays.asList(AlvovioAudioTranscoderModule.class, ExpoSingularModule.class);
  }
}
