/*
 * Points Robolectric at benchmark.ap_, next to the APK the default manifest factory finds, so
 * tests run with the benchmark build's package and resources.
 */
package com.android.Game11Bits;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/** Runs tests under the benchmark build: the package that aapt renamed into benchmark.ap_. */
public class BenchmarkTestRunner extends RobolectricTestRunner {
	public BenchmarkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		// The default identifier is used only to locate the normal APK; the manifest and resource
		// paths are left null.
		ManifestIdentifier game = super.getManifestFactory(config).identify(config);
		return benchmarkConfig -> new ManifestIdentifier(null, null, null, null, null,
			game.getApkFile().resolveSibling("benchmark.ap_"));
	}
}
