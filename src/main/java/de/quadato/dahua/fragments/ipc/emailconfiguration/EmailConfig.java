/*
 * Holds an editable copy of a device's e-mail settings for a data-bound screen and converts it to
 * and from the SDK's CFG_EMAIL_INFO structure. fill reads the structure into string and flag
 * fields, trimming byte buffers and dropping empty or "none" recipients. getCFGEmailInfo builds a
 * new structure from the current fields, parsing text back to numbers with fallbacks. Setters
 * notify the binding only when a value actually changes. Recipients live in a DiffObservableList
 * shared with an EmailConfigRecipients model, which reports row taps back here so the tapped
 * address is removed.
 */
package de.quadato.dahua.fragments.ipc.emailconfiguration;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.company.NetSDK.CFG_EMAIL_INFO;
import com.company.NetSDK.CFG_HEALTHREPORT_INFO;

import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;
import de.quadato.dahua.databinding.IpcEmailConfigurationScreenBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EmailConfig extends BaseObservable implements EmailConfigRecipients.OnClick {
	public final DeviceType                deviceType;
	public final EmailConfigRecipients     recipientsModel;
	public                  boolean         onlyAttachment;
	public                  boolean         authentication;
	public                  boolean         enabled;
	public                  boolean         healthReport;
	public                  int             sendInterval;
	public                  String          smtpServer         = "";
	public                  String          senderAddress      = "";
	public                  String          password           = "";
	public                  String          userName           = "";
	public                  String          subject            = "";
	public                  boolean         attachment;
	public                  String          port               = "";
	public                  String          healthReportInterval;
	/**
	 * Mirrors stuHealthReport.bEnable, while healthReport mirrors abHealthReport; the two flags
	 * are read and written separately.
	 */
	public                  boolean         hasHealthReportInfo = false;
	/**
	 * Holds an Encryption ordinal: 0 for NONE, 1 for SSL, 2 for TLS.
	 */
	public                  int             encryption;
	public                  boolean         anonym;
	        /**
	         * Becomes true only at the end of fill, so an object built with the device-type
	         * constructor alone stays false.
	         */
	        public boolean filled = false;

	/**
	 * Uses the shared RecipientsCallback, so update matches old and new recipients by string
	 * equality.
	 */
	public final DiffObservableList<String> recipients = new DiffObservableList<>(RecipientsCallback.CALLBACK, true);

	public EmailConfig(final DeviceType deviceType) {
		this.deviceType      = deviceType;
		this.healthReportInterval = "";
		this.healthReport = false;
		// The recipients model wraps this same list, so every update shows in its rows.
		// Registering this object as listener routes row taps to onStatusClick.
		this.recipientsModel = new EmailConfigRecipients(this.recipients);

		this.recipientsModel.setOnClickListener(this);
	}

	public EmailConfig(final CFG_EMAIL_INFO info, final DeviceType deviceType) {
		this(deviceType);

		fill(info);
	}

	public static final String NONE = "none";

	/**
	 * Builds a new list and passes it to update instead of adding in place, so the list can diff
	 * old against new. Duplicates are not checked, so one address can be added twice.
	 */
	public void addRecipient(final String mail) {
		final List<String> recipients = new ArrayList<>(this.recipients);

		recipients.add(mail);

		this.recipients.update(recipients);
	}

	/**
	 * Fields with setters send binding notifications, while enabled, onlyAttachment,
	 * authentication, healthReport and sendInterval are assigned directly and send none.
	 */
	public void fill(final CFG_EMAIL_INFO info) {
		this.enabled         = info.bEnable;

		setAnonym(info.bAnonymous);
		setAttachment(info.bAttachEnable);

		this.onlyAttachment  = info.bOnlyAttachment;
		this.authentication  = info.bAuthentication;
		this.healthReport    = info.abHealthReport;
		setHasHealthReportInfo(info.stuHealthReport.bEnable);
		// With minute support the device value is divided by 60 using integer division, e.g. 1800
		// becomes "30" and 90 becomes "1"; otherwise the raw number is shown.
		if(this.deviceType.supportsEmailCheckMinutes()){
			setHealthReportInterval(Integer.toString(info.stuHealthReport.nInterval / 60));
		}else{
			setHealthReportInterval(Integer.toString(info.stuHealthReport.nInterval));
		}

		// SSL is tested first, so a structure with both SSL and TLS enabled reads as SSL.
		if(info.bSslEnable) {
			setEncryption(Encryption.SSL.ordinal());
		} else if(info.bTlsEnable) {
			setEncryption(Encryption.TLS.ordinal());
		} else {
			setEncryption(Encryption.NONE.ordinal());
		}

		setPort(Integer.toString(info.nPort));

		this.sendInterval    = info.nSendInterv;
		// trim also strips the NUL padding of the fixed-size byte buffers, because String.trim
		// drops every leading and trailing char up to the space character.
		this.setUserName(new String(info.szUserName).trim());
		this.setSubject(new String(info.szTitle).trim());
		this.setPassword(new String(info.szPassword).trim());
		this.setSenderAddress(new String(info.szSendAddress).trim());
		this.setSmtpServer(new String(info.szAddress).trim());

		// Caps the reported count at the buffer count, e.g. a count of 12 with 10 buffers reads
		// only 10.
		final int entries = Math.min(info.nRetReciversNum, info.szReceivers.length);

		final List<String> recipients = new ArrayList<>();

		String s;
		for(int i = 0; i < entries; i++) {
			s = new String(info.szReceivers[i]).trim();

			if(!s.isEmpty() && !s.equals(NONE)) {
				recipients.add(s);
			}
		}

		this.recipients.update(recipients);

		this.filled = true;
	}

	public boolean isFilled() {
		return this.filled;
	}

	/**
	 * Encodes with the platform default charset and copies at most dst.length bytes, so longer
	 * text is cut off. Bytes of dst past the copied part are left unchanged.
	 */
	public final void copyToBytes(final String src, final byte[] dst) {
		final byte[] bytes = src.getBytes();

		System.arraycopy(bytes, 0, dst, 0, Math.min(dst.length, bytes.length));
	}

	/**
	 * Builds a fresh structure on each call; text fields are converted back to numbers here, so
	 * invalid input shows up only as fallback values.
	 */
	public CFG_EMAIL_INFO getCFGEmailInfo() {
		final CFG_EMAIL_INFO info = new CFG_EMAIL_INFO();

		info.bEnable         = this.enabled;
		info.bAnonymous      = this.getAnonym();
		info.bAttachEnable   = this.getAttachment();
		info.bOnlyAttachment = this.onlyAttachment;
		info.bAuthentication = this.authentication;
		info.abHealthReport = this.healthReport;

		final CFG_HEALTHREPORT_INFO hriInfo = new CFG_HEALTHREPORT_INFO();
		info.stuHealthReport = hriInfo;
		hriInfo.bEnable = this.getHasHealthReportInfo();
		try{
			// Text is parsed as entered. With minute support it is multiplied back, e.g. "30"
			// becomes 1800. Text that is not a number, including "", gives getMinInterval(),
			// multiplied the same way.
			hriInfo.nInterval = Integer.parseInt(this.getHealthReportInterval());
		}catch(IllegalArgumentException e) {
			// NumberFormatException from parseInt is an IllegalArgumentException, so empty or
			// non-numeric text lands here.
			info.stuHealthReport.nInterval = getMinInterval();
		}
		// Applies to the fallback too: with minute support and no valid number the result is 30 *
		// 60 = 1800.
		if(this.deviceType.supportsEmailCheckMinutes()){
			info.stuHealthReport.nInterval = info.stuHealthReport.nInterval * 60;
		}

		// Any encryption value other than the SSL or TLS ordinal clears both flags.
		if(this.getEncryption() == Encryption.SSL.ordinal()) {
			info.bSslEnable = true;
			info.bTlsEnable = false;
		} else if(this.getEncryption() == Encryption.TLS.ordinal()) {
			info.bSslEnable = false;
			info.bTlsEnable = true;
		} else {
			info.bSslEnable = false;
			info.bTlsEnable = false;
		}

		try {
			info.nPort = Integer.parseInt(this.getPort());
		} catch(IllegalArgumentException e) {
			// Empty or non-numeric port text, e.g. "" or "25a", is written as 0.
			info.nPort = 0;
		}

		info.nSendInterv     = this.sendInterval;

		copyToBytes(this.getUserName(),      info.szUserName);
		copyToBytes(this.getSubject(),       info.szTitle);
		copyToBytes(this.getPassword(),      info.szPassword);
		copyToBytes(this.getSenderAddress(), info.szSendAddress);
		copyToBytes(this.getSmtpServer(),    info.szAddress);

		// Recipients beyond the number of receiver buffers are not written.
		info.nRetReciversNum = Math.min(this.recipients.size(), info.szReceivers.length);

		for(int i = 0; i < info.nRetReciversNum; i++) {
			copyToBytes(this.recipients.get(i), info.szReceivers[i]);
		}

		return info;
	}

	/**
	 * Compares the editable settings and recipients in order; deviceType and filled are not part
	 * of the comparison.
	 */
	@Override
	public boolean equals(final Object o) {
		if(this == o) {
			return true;
		} else if(o instanceof EmailConfig) {
			final EmailConfig that = (EmailConfig) o;

			return this.anonym                  == that.anonym                  &&
			       this.smtpServer.equals(that.smtpServer)         &&
			       this.port.equals(that.port)                     &&
			       this.authentication          == that.authentication          &&
			       this.attachment              == that.attachment              &&
			       this.enabled                 == that.enabled                 &&
			       this.onlyAttachment          == that.onlyAttachment          &&
			       this.encryption              == that.encryption              &&
			       this.userName.equals(that.userName)             &&
			       this.password.equals(that.password)             &&
			       this.senderAddress.equals(that.senderAddress)   &&
			       this.subject.equals(that.subject)               &&
					this.hasHealthReportInfo    == that.hasHealthReportInfo &&
					this.healthReport            == that.healthReport  &&
					this.healthReportInterval.equals(that.healthReportInterval) &&
			       this.sendInterval            == that.sendInterval            &&
			       CollectionsUtil.SequenceEquals(this.recipients, that.recipients);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Recipients are joined without separator and hashed as one string; objects that compare
		// equal have identical lists and so give the same string.
		final StringBuilder sb = new StringBuilder();

		for(final String s : this.recipients) {
			sb.append(s);
		}

		return Objects.hash(
				this.smtpServer,
				this.port,
				this.anonym,
				this.authentication,
				this.attachment,
				this.enabled,
				this.onlyAttachment,
				this.encryption,
				this.userName,
				this.password,
				this.smtpServer,
				this.senderAddress,
				this.subject,
				this.healthReport,
				this.hasHealthReportInfo,
				this.healthReportInterval,
				this.sendInterval,
				sb.toString()
		);
	}

	@Override
	public void onStatusClick(@NonNull final String recipient) {
		final List<String> recipients = new ArrayList<>(this.recipients);

		recipients.remove(recipient);

		this.recipients.update(recipients);
	}

	/**
	 * Attaches this object and its recipients model as the screen's two binding variables; the
	 * screen shows neither until this is called.
	 */
	public void bind(@NonNull final IpcEmailConfigurationScreenBinding bindings) {
		bindings.setEmaildata(this);
		bindings.setRecipients(this.recipientsModel);
	}

	/**
	 * Constant order defines the numbers stored in encryption, so reordering changes how stored
	 * values map to SDK flags. toString gives the localized label.
	 */
	public static enum Encryption {
		NONE,
		SSL,
		TLS;

		@NonNull
		@Override
		public String toString() {
			switch(this) {
				case SSL:
					return Strings.Get(R.string.email_encryption_ssl);
				case TLS:
					return Strings.Get(R.string.email_encryption_tls);
				case NONE:
				default:
					return Strings.Get(R.string.email_encryption_no);
			}
		}
	}


	@Bindable
	public boolean getAnonym() {
		return anonym;
	}

	public void setAnonym(boolean anonym) {
		if(anonym != this.anonym) {
			this.anonym = anonym;
			notifyPropertyChanged(BR.anonym);
		}
	}

	@Bindable
	public String getUserName() {
		return userName;
	}

	/**
	 * Null becomes "" so equals and hashCode can call methods on the field. Writing back the value
	 * already held sends no notification.
	 */
	public void setUserName(String userName) {
		if(userName == null){
			userName = "";
		}
		if(!StringUtil.Equals(userName, this.userName)) {
			this.userName = userName;
			notifyPropertyChanged(BR.userName);
		}
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * Smallest interval to enter: 30 with minute support, else 1; also the fallback for unparsable
	 * text in getCFGEmailInfo.
	 */
	public int getMinInterval(){
		if(this.deviceType.supportsEmailCheckMinutes()){
			return 30;
		}else {
			return 1;
		}
	}

	/**
	 * Evaluates to 1440 with minute support and 3600 otherwise.
	 */
	public int getMaxInterval(){
		if(this.deviceType.supportsEmailCheckMinutes()){
			return 86400 / 60;
		}else{
			return 86400 / 24;
		}
	}

	@Bindable
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		if(subject == null){
			subject = "";
		}
		if(!StringUtil.Equals(subject, this.subject)) {
			this.subject = subject;
			notifyPropertyChanged(BR.subject);
		}
	}

	@Bindable
	public String getHealthReportInterval() {
		return healthReportInterval;
	}

	public void setHealthReportInterval(String healthReportInterval) {
		if(healthReportInterval == null){
			healthReportInterval = "";
		}
		if(!StringUtil.Equals(healthReportInterval, this.healthReportInterval)) {
			this.healthReportInterval = healthReportInterval;
			notifyPropertyChanged(BR.healthReportInterval);
		}
	}

	@Bindable
	public boolean getHasHealthReportInfo() {
		return hasHealthReportInfo;
	}

	public void setHasHealthReportInfo(boolean hasHealthReportInfo) {
		if(hasHealthReportInfo != this.hasHealthReportInfo) {
			this.hasHealthReportInfo = hasHealthReportInfo;
			notifyPropertyChanged(BR.hasHealthReportInfo);
		}
	}

	@Bindable
	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		if(senderAddress == null){
			senderAddress = "";
		}
		if(!StringUtil.Equals(senderAddress, this.senderAddress)) {
			this.senderAddress = senderAddress;
			notifyPropertyChanged(BR.senderAddress);
		}
	}

	@Bindable
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if(password == null){
			password = "";
		}
		if(!StringUtil.Equals(password, this.password)) {
			this.password = password;
			notifyPropertyChanged(BR.password);
		}
	}

	@Bindable
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		if(port == null){
			port = "";
		}
		if(!StringUtil.Equals(port, this.port)) {
			this.port = port;
			notifyPropertyChanged(BR.port);
		}
	}

	@Bindable
	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		if(smtpServer == null){
			smtpServer = "";
		}
		if(!StringUtil.Equals(smtpServer, this.smtpServer)) {
			this.smtpServer = smtpServer;
			notifyPropertyChanged(BR.smtpServer);
		}
	}

	@Bindable
	public boolean getAttachment() {
		return attachment;
	}

	public void setAttachment(boolean attachment) {
		if(attachment != this.attachment) {
			this.attachment = attachment;
			notifyPropertyChanged(BR.attachment);
		}
	}

	@Bindable
	public int getEncryption() {
		return this.encryption;
	}

	public void setEncryption(int encryption) {
		if(encryption != this.encryption) {
			this.encryption = encryption;
			notifyPropertyChanged(BR.encryption);
		}
	}
}
