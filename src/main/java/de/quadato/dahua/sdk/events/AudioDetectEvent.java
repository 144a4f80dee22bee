/*
 * Immutable audio-detection state for one channel, held either as a single value or as three
 * separate flags for mutation, anomaly and intensity. Each constructor fills one form and sets the
 * other to false, and getValue merges both forms.
 */
package de.quadato.dahua.sdk.events;

public final class AudioDetectEvent {
    public static final int AUDIO_ANOMALY = 8568;
    public static final int AUDIO_INTENSITY = 662;
    public static final int AUDIO_MUTATION = 8569;

	public final int channel;

	public final boolean value;

	public final boolean mutation;
	public final boolean anomaly;
	public final boolean intensity;

	/**
	 * Flag form on channel 0; value stays false, so getValue depends only on the three flags.
	 */
	public AudioDetectEvent(final boolean mutation, final boolean anomaly, final boolean intensity) {
		channel = 0;
		value = false;
		this.mutation = mutation;
		this.anomaly = anomaly;
		this.intensity = intensity;
	}

	public AudioDetectEvent(final boolean value) {
		channel = 0;
		this.value = value;
		mutation = false;
		anomaly = false;
		intensity = false;
	}

	public AudioDetectEvent(final int channel, final boolean value) {
		this.channel = channel;
		this.value = value;
		mutation = false;
		anomaly = false;
		intensity = false;
	}

	public AudioDetectEvent(final int channel, final boolean mutation, final boolean anomaly, final boolean intensity) {
		this.channel = channel;
		value = false;
		this.mutation = mutation;
		this.anomaly = anomaly;
		this.intensity = intensity;
	}

	public boolean getAnomaly() {
		return anomaly;
	}

	public int getChannel() {
		return channel;
	}

	public boolean getIntensity() {
		return intensity;
	}

	public boolean getMutation() {
		return mutation;
	}

	/**
	 * True if any of the four is set; for example, the flag form with only anomaly true returns
	 * true even though value itself is false.
	 */
	public boolean getValue() {
		return value || mutation || anomaly || intensity;
	}
}
