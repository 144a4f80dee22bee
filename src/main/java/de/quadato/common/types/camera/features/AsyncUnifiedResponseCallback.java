package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;

/**
 * Interface for async callbacks that take UnifiedResponse
 */
interface AsyncUnifiedResponseCallback {
	void onResponse(@NonNull UnifiedResponse response);
}
