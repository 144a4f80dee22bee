/*
 * Holds a recorder's email settings as a bindable model that converts to and from the SDK's
 * CFG_EMAIL_INFO struct. fill reads the struct into string and flag fields, turning byte arrays
 * into trimmed strings and the SSL and TLS flags into an Encryption ordinal. getCFGEmailInfo
 * builds a new struct from those fields, parsing the strings back into numbers and copying them
 * into fixed-size byte fields. The recipient list is shared with an EmailConfigRecipients model,
 * which shows it read-only and calls onStatusClick to remove an entry, while addRecipient and fill
 * replace its contents through update. The device type decides the unit of the health report
 * interval and the range of allowed intervals.
 */
package de.quadato.dahua.fragments.recorder.emailconfiguration;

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
import de.quadato.dahua.databinding.RecorderEmailConfigurationScreenBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EmailConfig extends BaseObservable implements EmailConfigRecipients.OnClick {
    /**
     * fill drops any recipient slot that holds exactly this text, just as it drops empty slots.
     */
    public static final String NONE = "none";

    // Tracks if this object was filled with data before
    public boolean filled = false;

	/**
	 * Chooses the interval unit and limits in fill, getCFGEmailInfo, getMinInterval and
	 * getMaxInterval; equals and hashCode ignore it.
	 */
	public DeviceType deviceType;
    /**
     * Wraps the same recipients list as a read-only view for the list UI.
     */
    public final EmailConfigRecipients recipientsModel;

    public String smtpServer = "";
    public String port = "";
    public boolean anonym;
    public boolean authentication;
    public boolean attachment;
    public boolean enabled;
    public boolean onlyAttachment;
    /**
     * Holds an Encryption ordinal, so with the current enum order 0 is none, 1 is SSL and 2 is
     * TLS.
     */
    public int encryption;
    public String userName = "";
    public String password = "";
    public String senderAddress = "";
    public String subject = "";
    public boolean healthReport = false;
    public boolean hasHealthReportInfo = false;
    /**
     * Kept as text for the input field; with minute support it holds minutes, otherwise the
     * struct's interval value unchanged.
     */
    public String healthReportInterval = "";
    /**
     * Copied unchanged in both directions and not exposed to binding.
     */
    public int sendInterval;
    /**
     * Changed here only by passing update a complete new list; the callback given here decides
     * which entries count as the same.
     */
    public final DiffObservableList<String> recipients = new DiffObservableList<>(RecipientsCallback.callback, true);

	public boolean isFilled() {
        return filled;
    }

    /**
     * Registers itself as the recipients model's click listener, so a click on a recipient row
     * ends in onStatusClick and removes that entry.
     */
    public EmailConfig(DeviceType deviceType) {
    	this.deviceType = deviceType;
        this.recipientsModel = new EmailConfigRecipients(recipients);
        this.recipientsModel.setOnClickListener(this);
    }

    /**
     * Works on a copy so update receives the full new list; unlike fill, this does not filter out
     * empty, duplicate or NONE entries.
     */
    public void addRecipient(String newRecipient) {
        List<String> newRecipients = new ArrayList<>(recipients) ;
        newRecipients.add(newRecipient);

        recipients.update(newRecipients);
    }

    /**
     * Calls the other constructor first so the recipient list and its model exist before fill
     * writes into them.
     */
    public EmailConfig(CFG_EMAIL_INFO emailInfo, DeviceType deviceType) {
    	this(deviceType);
    	this.fill(emailInfo);
	}
    
    /**
     * Encodes with the platform default charset and copies at most destTag.length bytes, so a
     * 70-byte string in a 64-byte field keeps its first 64 bytes; bytes past the copied length
     * keep their previous contents.
     */
    public final void copyInto(String str, byte[] destTag) {
        byte[] stringBytes = str.getBytes();
        System.arraycopy(stringBytes, 0, destTag, 0, Math.min(destTag.length, stringBytes.length));
    }
    
    /**
     * Sets both binding variables, this settings object and the recipients model, on the same
     * layout binding.
     */
    public void bind(RecorderEmailConfigurationScreenBinding binding) {
        binding.setEmaildata(this);
        binding.setRecipients(recipientsModel);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (! (o instanceof EmailConfig)) {
            return false;
        }

        // deviceType and recipientsModel are not compared either; recipients are compared as
        // sequences through CollectionsUtil.
        EmailConfig e = (EmailConfig) o;

        // filled is not compared
        return this.anonym == e.anonym
            && this.smtpServer.equals(e.smtpServer)
            && this.port.equals(e.port)
            && this.authentication == e.authentication
            && this.attachment == e.attachment
            && this.enabled == e.enabled
            && this.onlyAttachment == e.onlyAttachment
            && this.encryption == e.encryption
            && this.userName.equals(e.userName)
            && this.password.equals(e.password)
            && this.senderAddress.equals(e.senderAddress)
            && this.subject.equals(e.subject)
            && this.hasHealthReportInfo == e.hasHealthReportInfo
            && this.healthReport == e.healthReport
            && this.healthReportInterval.equals(e.healthReportInterval)
            && this.sendInterval == e.sendInterval
            && CollectionsUtil.SequenceEquals(this.recipients, e.recipients);
    }

    /** Fills this object from a {@link CFG_EMAIL_INFO} struct
     * @param emailInfo struct to extract info from
     */
    public void fill(CFG_EMAIL_INFO emailInfo) {
    	// enabled, onlyAttachment, authentication, healthReport and sendInterval are assigned
    	// directly and fire no change notification; the other fields go through setters, which
    	// notify only when the value differs.
    	this.enabled = emailInfo.bEnable;
        this.setAnonym(emailInfo.bAnonymous);
        this.setAttachment(emailInfo.bAttachEnable);
        
        this.onlyAttachment = emailInfo.bOnlyAttachment;
        this.authentication = emailInfo.bAuthentication;
        this.healthReport = emailInfo.abHealthReport;
        this.setHasHealthReportInfo(emailInfo.stuHealthReport.bEnable);
        
		if(deviceType.supportsEmailCheckMinutes()) {
        	// Integer division truncates, so an nInterval of 1830 shows as "30" and
        	// getCFGEmailInfo later writes back 1800.
        	this.setHealthReportInterval(Integer.toString(emailInfo.stuHealthReport.nInterval / 60));
        } else {
        	this.setHealthReportInterval(Integer.toString(emailInfo.stuHealthReport.nInterval));
        }
        
        // If the struct has both flags set, SSL wins, and getCFGEmailInfo then writes back only
        // bSslEnable.
        if(emailInfo.bSslEnable) {
            this.setEncryption(Encryption.SSL.ordinal());
        } else if(emailInfo.bTlsEnable) {
            this.setEncryption(Encryption.TLS.ordinal());
        } else {
            this.setEncryption(Encryption.NONE.ordinal());
        }

        this.setPort(Integer.toString(emailInfo.nPort));
        this.sendInterval = emailInfo.nSendInterv;
        this.setUserName(new String(emailInfo.szUserName).trim());
        this.setSubject(new String(emailInfo.szTitle).trim());
        this.setPassword(new String(emailInfo.szPassword).trim());
        this.setSenderAddress(new String(emailInfo.szSendAddress).trim());
        this.setSmtpServer(new String(emailInfo.szAddress).trim());

        // Set recipients
        // This is a fixed size array and cannot grow
        // In case the nRetRecieversNum is greater it's at least still not overflowing our array
        int numberOfEntries = Math.min(emailInfo.nRetReciversNum, emailInfo.szReceivers.length);
        // Collects into a new list so the recipients are replaced in a single update call.
        List<String> newRecipients = new ArrayList<>();
        for (int i = 0; i < numberOfEntries; i++) {
            String recipient = new String(emailInfo.szReceivers[i]).trim();
            if (!recipient.isEmpty() && !recipient.equals(NONE)) {
                newRecipients.add(recipient);
            }
        }

        recipients.update(newRecipients);
        // Set only after every field and the recipient list are in place.
        this.filled = true;
	}
    
    public CFG_EMAIL_INFO getCFGEmailInfo() {
        // Builds a new struct on each call and leaves this object's fields unchanged.
        CFG_EMAIL_INFO emailInfo = new CFG_EMAIL_INFO();
        emailInfo.bEnable = enabled;
        emailInfo.bAnonymous = anonym;
        emailInfo.bAttachEnable = attachment;
        emailInfo.bOnlyAttachment = onlyAttachment;
        emailInfo.bAuthentication = authentication;
        emailInfo.abHealthReport = healthReport;
        emailInfo.stuHealthReport = new CFG_HEALTHREPORT_INFO();
        emailInfo.stuHealthReport.bEnable = hasHealthReportInfo;

        // Reverses the conversion in fill, so "30" becomes 1800 when minute intervals are
        // supported. An empty or non-numeric value throws NumberFormatException, which is an
        // IllegalArgumentException, and the interval falls back to getMinInterval(), converted the
        // same way.
        try {
            emailInfo.stuHealthReport.nInterval = Integer.parseInt(healthReportInterval);
        } catch(IllegalArgumentException ex) {
            emailInfo.stuHealthReport.nInterval = getMinInterval();
        }
        if(deviceType.supportsEmailCheckMinutes()) {
            emailInfo.stuHealthReport.nInterval *= 60;
        }

        // Any encryption value other than the SSL and TLS ordinals, for example -1, clears both
        // flags.
        if(encryption == Encryption.SSL.ordinal()) {
            emailInfo.bSslEnable = true;
            emailInfo.bTlsEnable = false;
        } else if(encryption == Encryption.TLS.ordinal()) {
            emailInfo.bSslEnable = false;
            emailInfo.bTlsEnable = true;
        } else {
            emailInfo.bSslEnable = false;
            emailInfo.bTlsEnable = false;
        }

        // An empty or non-numeric port such as "abc" is written as 0.
        try {
            emailInfo.nPort = Integer.parseInt(port);
        } catch(IllegalArgumentException ex) {
            emailInfo.nPort = 0;
        }

        emailInfo.nSendInterv = sendInterval;
        copyInto(userName, emailInfo.szUserName);
        copyInto(subject, emailInfo.szTitle);
        copyInto(password, emailInfo.szPassword);
        copyInto(senderAddress, emailInfo.szSendAddress);
        copyInto(smtpServer, emailInfo.szAddress);

        // Recipients beyond the struct's array length are not written, and the count stored here
        // equals the number of entries the loop copies.
        emailInfo.nRetReciversNum = Math.min(recipients.size(), emailInfo.szReceivers.length);
        for(int i = 0; i < emailInfo.nRetReciversNum; ++i) {
        	copyInto(recipients.get(i), emailInfo.szReceivers[i]);
        }

        return emailInfo;
    }
    
    @Override
    public int hashCode() {
        // Joins all recipients into one string, so ["ab","c"] and ["a","bc"] hash alike; equal
        // objects still get equal hashes because every field that equals compares feeds in here.
        // The hash changes after any setter, fill or recipient update.
        StringBuilder recipientsString = new StringBuilder();
        if(this.recipients != null) {
            for (String recipient : this.recipients) {
                recipientsString.append(recipient);
            }
        }
    	return Objects.hash(this.smtpServer, this.port, this.anonym, this.authentication, this.attachment, this.enabled, this.onlyAttachment, this.encryption, this.userName,
				this.password, this.smtpServer, this.senderAddress, this.subject, this.healthReport, this.hasHealthReportInfo,
				this.healthReportInterval, sendInterval, recipientsString.toString());
    }
    
    @Bindable
    public boolean getAnonym() {
        return anonym;
    }
    
    @Bindable
    public boolean getAttachment() {
        return attachment;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Bindable
    public int getEncryption() {
        return encryption;
    }
    
    @Bindable
    public boolean getHasHealthReportInfo() {
        return hasHealthReportInfo;
    }
    
    @Bindable
    public String getHealthReportInterval() {
        return healthReportInterval;
    }
    
    /**
     * Gives the upper interval bound in the same unit as healthReportInterval: 1440 with minute
     * support (24 hours), otherwise 3600.
     */
    public int getMaxInterval() {
        if(deviceType.supportsEmailCheckMinutes()) {
            return 24 * 60;
        } else {
            return 60 * 60;
        }
    }

    /**
     * Gives the lower interval bound: 30 with minute support, otherwise 1. getCFGEmailInfo falls
     * back to this value when the interval text does not parse.
     */
    public int getMinInterval() {
        if(deviceType.supportsEmailCheckMinutes()) {
            return 30;
        } else {
            return 1;
        }
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    @Bindable
    public String getPort() {
        return port;
    }

    @Bindable
    public String getSenderAddress() {
        return senderAddress;
    }

    @Bindable
    public String getSmtpServer() {
        return smtpServer;
    }

    @Bindable
    public String getSubject() {
        return subject;
    }

    @Bindable
    public String getUserName() {
        return userName;
    }

    public void setAnonym(boolean anonym) {
        // Each setter returns early on an unchanged value, so a repeated value fires no
        // notification.
        if(anonym == this.anonym) {
            return;
        }

        this.anonym = anonym;
        notifyPropertyChanged(BR.anonym);
    }

    public void setAttachment(boolean attachment) {
        if(attachment == this.attachment) {
            return;
        }

        this.attachment = attachment;
        notifyPropertyChanged(BR.attachment);
    }

    public void setEncryption(int encryption) {
        if(encryption == this.encryption) {
            return;
        }

        this.encryption = encryption;
        notifyPropertyChanged(BR.encryption);
    }

    public void setHasHealthReportInfo(boolean hasHealthReportInfo) {
        if(hasHealthReportInfo == this.hasHealthReportInfo) {
            return;
        }

        this.hasHealthReportInfo = hasHealthReportInfo;
        notifyPropertyChanged(BR.hasHealthReportInfo);
    }

    public void setHealthReportInterval(String healthReportInterval) {
        // Every string setter maps null to "" because equals calls equals on these fields directly
        // and fill always passes non-null text.
        if(healthReportInterval == null) {
            healthReportInterval = "";
        }

        if(StringUtil.Equals(healthReportInterval, this.healthReportInterval)) {
            return;
        }

        this.healthReportInterval = healthReportInterval;
        notifyPropertyChanged(BR.healthReportInterval);
    }

    public void setPassword(String password) {
        if(password == null) {
            password = "";
        }

        if(StringUtil.Equals(password, this.password)) {
            return;
        }

        this.password = password;
        notifyPropertyChanged(BR.password);
    }


    public void setPort(String port) {
        if(port == null) {
            port = "";
        }

        if(StringUtil.Equals(port, this.port)) {
            return;
        }

        this.port = port;
        notifyPropertyChanged(BR.port);
    }

    public void setSenderAddress(String senderAddress) {
        if(senderAddress == null) {
            senderAddress = "";
        }

        if(StringUtil.Equals(senderAddress, this.senderAddress)) {
            return;
        }

        this.senderAddress = senderAddress;
        notifyPropertyChanged(BR.senderAddress);
    }

    public void setSmtpServer(String smtpServer) {
        if(smtpServer == null) {
            smtpServer = "";
        }

        if(StringUtil.Equals(smtpServer, this.smtpServer)) {
            return;
        }

        this.smtpServer = smtpServer;
        notifyPropertyChanged(BR.smtpServer);
    }

    public void setSubject(String subject) {
        if(subject == null) {
            subject = "";
        }

        if(StringUtil.Equals(subject, this.subject)) {
            return;
        }

        this.subject = subject;
        notifyPropertyChanged(BR.subject);
    }

    public void setUserName(String userName) {
        if(userName == null) {
            userName = "";
        }

        if(StringUtil.Equals(userName, this.userName)) {
            return;
        }

        this.userName = userName;
        notifyPropertyChanged(BR.userName);
    }

    @Override
    public void onStatusClick(@NonNull String recipient) {
        List<String> newRecipients = new ArrayList<>(recipients);
        newRecipients.remove(recipient);

        recipients.update(newRecipients);
    }

    /**
     * encryption stores these ordinals, so the order of the constants fixes which int means which
     * mode.
     */
    public enum Encryption {
        NONE,
        SSL,
        TLS;

        @NonNull
        @Override 
        public String toString() {
            // Returns a localized label from string resources; NONE and the default branch share
            // the no-encryption label.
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
}
