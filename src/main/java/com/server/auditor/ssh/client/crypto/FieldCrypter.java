/*
 * Decrypts and encrypts, in place by reflection, the String fields marked Cryptable or
 * DecryptionFallback, recursing into other marked fields. Strings go through a CryptoCallback; a
 * decryption failure returns null for the whole item and, for CryptoErrorInterface models, logs an
 * analytics crypto error.
 */
package com.server.auditor.ssh.client.crypto;

import android.util.Base64;

import com.valmenex.termius.libtermius.crypto.Utils;
import com.valmenex.terminal.utils.errorreporting.CrashReporter;
import com.server.auditor.ssh.client.annotations.Cryptable;
import com.server.auditor.ssh.client.annotations.DecryptionFallback;
import com.server.auditor.ssh.client.annotations.FallbackMode;
import com.server.auditor.ssh.client.crypto.callbacks.CryptoCallback;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.utils.StringHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.analytics.AppAnalytics;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FieldCrypter {
	private final CryptoCallback callback;
	private boolean strict;
	/**
	 * Maps a model class's simple name to its analytics entity type for crypto error events; names
	 * not listed give a null type.
	 */
	private Map<String, AnalyticsEvents.EntityType> typeMap = new HashMap<>();

	public FieldCrypter(CryptoCallback callback, boolean strict) {
		this.callback = callback;
		this.strict = strict;
		typeMap.put("SshKey", AnalyticsEvents.EntityType.PRIVATE_KEY);
		typeMap.put("IdentityWithoutForeign", AnalyticsEvents.EntityType.IDENTITY);
		typeMap.put("Snippet", AnalyticsEvents.EntityType.SNIPPET);
		typeMap.put("SshConfigWithoutForeign", AnalyticsEvents.EntityType.SSHCONFIG);
		typeMap.put("TelnetConfigWithoutForeign", AnalyticsEvents.EntityType.TELNET_CONFIG);
		typeMap.put("GroupFullData", AnalyticsEvents.EntityType.GROUP);
		typeMap.put("HostWithoutForeign", AnalyticsEvents.EntityType.HOST);
		typeMap.put("RuleWithoutForeign", AnalyticsEvents.EntityType.PORT_FORWARDING_RULE);
		typeMap.put("PortKnocking", AnalyticsEvents.EntityType.PORT_KNOCKING_RULE);
		typeMap.put("Tag", AnalyticsEvents.EntityType.TAG);
		typeMap.put("KnownHost", AnalyticsEvents.EntityType.KNOWN_HOST);
		typeMap.put("Proxy", AnalyticsEvents.EntityType.PROXY);
	}

	/**
	 * The length guard runs first, so data of 42 bytes or fewer never reaches the version read.
	 */
	private boolean isVersion4Ciphertext(byte[] data) {
		return data.length > 42 && Utils.getVersionFromCiphertext(data) == 4 && data[1] == 1;
	}

	public <T> T decryptFields(Object item, Class<T> type) {
		if (!type.isInstance(item)) return null;

		Class<?> itemClass = item.getClass();
		Class<?> currentClass = itemClass;

		// Walks every superclass too; fields this class cannot access throw
		// IllegalAccessException, handled below.
		while (currentClass != null) {
			for (Field field : currentClass.getDeclaredFields()) {
				DecryptionFallback decryptionFallback = field.getAnnotation(DecryptionFallback.class);
				if (!field.isAnnotationPresent(Cryptable.class) && decryptionFallback == null) continue;

				try {
					if (field.get(item) != null) {
						if (!field.getType().equals(String.class)) {
							Object nested = field.get(item);
							// Primitive fields fail the isInstance check and are skipped; a nested
							// object that fails to decrypt makes the whole item fail.
							if (field.getType().isInstance(nested) && decryptFields(nested, field.getType()) == null) return null;
							continue;
						}
						String text = String.valueOf(field.get(item));
						byte[] encryptedData = text.getBytes();
						// Invalid Base64 throws IllegalArgumentException, which the catch below
						// handles by the fallback rule.
						encryptedData = Base64.decode(encryptedData, Base64.DEFAULT);
						boolean isVersion4 = isVersion4Ciphertext(encryptedData);
						// With an UNCHANGED fallback, text that is not version 4 ciphertext is
						// kept as stored.
						if (decryptionFallback != null && decryptionFallback.decryptionFallback().equals(FallbackMode.UNCHANGED) &&
								!isVersion4)
							continue;

						String decrypted = this.callback.decrypt(text);
						// Fields already decrypted earlier in the walk stay overwritten when null
						// is returned.
						if (decrypted == null) {
							if (item instanceof CryptoErrorInterface) {
								CryptoErrorInterface model = (CryptoErrorInterface) item;
								int v = 0;

								try {
									// The version is read only for the analytics event; if that
									// read fails it stays 0.
									v = Utils.getVersionFromCiphertext(Base64.decode(text, Base64.DEFAULT));
								} catch (Exception ignored) {
								}
								AppAnalytics.getInstance().trackCryptoError(AnalyticsEvents.CryptoOperation.DECRYPTION,
										this.typeMap.get(currentClass.getSimpleName()), model.getId(), v);
							}
							CrashReporter.INSTANCE.reportMessage("Decryption failed.");
							return null;
						}
						field.set(item, decrypted);
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
					// An UNCHANGED fallback skips the field and goes on; any other case abandons
					// the item.
					if (decryptionFallback == null || decryptionFallback.decryptionFallback() != FallbackMode.UNCHANGED) {
						CrashReporter.INSTANCE.reportMessage("Decrypt: clear field because could not decrypt");
						return null;
					}
				}
			}
			currentClass = currentClass.getSuperclass();
		}

		return type.cast(item);
	}

	/**
	 * Only public fields, inherited ones included, are visited. Strict mode also encrypts
	 * DecryptionFallback fields and throws on null input or result; otherwise text is normalized
	 * and a null result returns null.
	 */
	public <T> T encryptFields(Object item, Class<T> type) throws IllegalAccessException {
		if (!type.isInstance(item)) return null;

		Class<?> currentClass = item.getClass();

		for (Field field : currentClass.getFields()) {
			boolean hasDecryptionFallback = field.isAnnotationPresent(DecryptionFallback.class);
			if (!field.isAnnotationPresent(Cryptable.class) && !(this.strict && hasDecryptionFallback)) continue;

			if (field.getType().equals(String.class)) {
				String text = (String) field.get(item);
				if (!this.strict) {
					text = StringHelper.normalize(text);
				} else if (text == null) {
					throw new IllegalArgumentException("Cryptable string is null");
				}

				text = this.callback.encrypt(text);
				if (!this.strict && text == null) return null;

				if (text == null) {
					throw new EncryptionFailedException();
				}
				field.set(item, text);
			} else {
				// A null nested value fails the isInstance check and returns at once; the nested
				// result is not checked.
				encryptFields(field.get(item), field.getType());
			}
		}
		return type.cast(item);
	}
}
