/*
 * Reads pubsub node configuration values from a configuration form reader, one method per field
 * named by ConfigureNodeFields. Enum-valued fields are read as their first string value and
 * converted with valueOf, giving null when absent. List, integer, boolean and string fields go
 * straight to the reader's typed read methods. The three is-methods turn a missing or false
 * boolean into false.
 */
package de.quadato.lupusec;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ChildrenAssociationPolicy;
import org.jivesoftware.smackx.pubsub.ConfigureNodeFields;
import org.jivesoftware.smackx.pubsub.ItemReply;
import org.jivesoftware.smackx.pubsub.NodeType;
import org.jivesoftware.smackx.pubsub.NotificationType;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.form.ConfigureFormReader;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.JidMultiFormField;

public final class NodeConfigReader {
    public static AccessModel getAccessModel(ConfigureFormReader formReader) {
        String accessModel = formReader.readFirstValue(ConfigureNodeFields.access_model.getFieldName());
        // A missing value yields null, and valueOf is never reached.
        if (accessModel == null) {
            return null;
        }
        // valueOf needs the exact constant name, so text that matches no AccessModel constant
        // throws IllegalArgumentException.
        return AccessModel.valueOf(accessModel);
    }

    public static ChildrenAssociationPolicy getChildrenAssociationPolicy(ConfigureFormReader formReader) {
        String policy = formReader.readFirstValue(ConfigureNodeFields.children_association_policy.getFieldName());
        // Same pattern as getAccessModel: null when unset, IllegalArgumentException when the text
        // names no constant.
        if (policy == null) {
            return null;
        }
        return ChildrenAssociationPolicy.valueOf(policy);
    }

    public static List getChildrenAssociationWhitelist(ConfigureFormReader formReader) {
        // An absent whitelist field gives an empty list; present values are taken from the field's
        // JID multi-field view.
        FormField formField = formReader.getField(ConfigureNodeFields.children_association_whitelist.getFieldName());
        if (formField == null) {
            return Collections.emptyList();
        }
        return formField.ifPossibleAs(JidMultiFormField.class).getValues();
    }

    public static ItemReply getItemReply(ConfigureFormReader formReader) {
        String itemreply = formReader.readFirstValue(ConfigureNodeFields.itemreply.getFieldName());
        if (itemreply == null) {
            return null;
        }
        return ItemReply.valueOf(itemreply);
    }

    public static NodeType getNodeType(ConfigureFormReader formReader) {
        String nodeType = formReader.readFirstValue(ConfigureNodeFields.node_type.getFieldName());
        if (nodeType == null) {
            return null;
        }
        return NodeType.valueOf(nodeType);
    }

    public static NotificationType getNotificationType(ConfigureFormReader formReader) {
        // The notification_type value is parsed as a NotificationType, with the same null and
        // valueOf rules as above.
        String nodeType = formReader.readFirstValue(ConfigureNodeFields.notification_type.getFieldName());
        if (nodeType == null) {
            return null;
        }
        return NotificationType.valueOf(nodeType);
    }

    public static PublishModel getPublishModel(ConfigureFormReader formReader) {
        String publishModel = formReader.readFirstValue(ConfigureNodeFields.publish_model.getFieldName());
        if (publishModel == null) {
            return null;
        }
        return PublishModel.valueOf(publishModel);
    }

    public static String getBodyXslt(ConfigureFormReader formReader) {
        // XSLT, type and title fields are returned as the first raw string, with no parsing.
        return formReader.readFirstValue(ConfigureNodeFields.body_xslt.getFieldName());
    }

    public static List getChildren(ConfigureFormReader formReader) {
        // Children come back as strings, while getCollection below uses readValues and keeps the
        // reader's own value type.
        return formReader.readStringValues(ConfigureNodeFields.children.getFieldName());
    }

    public static Integer getChildrenMax(ConfigureFormReader formReader) {
        // The result is boxed; unboxing it directly throws NullPointerException if it is null.
        return formReader.readInteger(ConfigureNodeFields.children_max.getFieldName());
    }

    public static List getCollection(ConfigureFormReader formReader) {
        // Returns whatever readValues yields, without string conversion.
        return formReader.readValues(ConfigureNodeFields.collection.getFieldName());
    }

    public static String getType(ConfigureFormReader formReader) {
        return formReader.readFirstValue(ConfigureNodeFields.type.getFieldName());
    }

    public static String getDataformXslt(ConfigureFormReader formReader) {
        return formReader.readFirstValue(ConfigureNodeFields.dataform_xslt.getFieldName());
    }

    public static Integer getMaxItems(ConfigureFormReader formReader) {
        return formReader.readInteger(ConfigureNodeFields.max_items.getFieldName());
    }

    public static Integer getMaxPayloadSize(ConfigureFormReader formReader) {
        return formReader.readInteger(ConfigureNodeFields.max_payload_size.getFieldName());
    }

    public static List getRosterGroupsAllowed(ConfigureFormReader formReader) {
        return formReader.readStringValues(ConfigureNodeFields.roster_groups_allowed.getFieldName());
    }

    public static String getTitle(ConfigureFormReader formReader) {
        return formReader.readFirstValue(ConfigureNodeFields.title.getFieldName());
    }

    public static Boolean getDeliverPayloads(ConfigureFormReader formReader) {
        // The four Boolean getters return the reader's boxed value as is, unlike the is-methods
        // below, which reduce it to a primitive.
        return formReader.readBoolean(ConfigureNodeFields.deliver_payloads.getFieldName());
    }

    public static Boolean getNotifyConfig(ConfigureFormReader formReader) {
        return formReader.readBoolean(ConfigureNodeFields.notify_config.getFieldName());
    }

    public static Boolean getNotifyDelete(ConfigureFormReader formReader) {
        return formReader.readBoolean(ConfigureNodeFields.notify_delete.getFieldName());
    }

    public static Boolean getNotifyRetract(ConfigureFormReader formReader) {
        return formReader.readBoolean(ConfigureNodeFields.notify_retract.getFieldName());
    }

    public static boolean isPersistItems(ConfigureFormReader formReader) {
        // Boolean.TRUE.equals treats null and FALSE alike, so an absent persist_items field reads
        // as false instead of failing on unboxing.
        return Boolean.TRUE.equals(formReader.readBoolean(ConfigureNodeFields.persist_items.getFieldName()));
    }

    public static boolean isPresenceBasedDelivery(ConfigureFormReader formReader) {
        // Same null-to-false mapping for presence_based_delivery.
        return Boolean.TRUE.equals(formReader.readBoolean(ConfigureNodeFields.presence_based_delivery.getFieldName()));
    }

    public static boolean isSubscribe(ConfigureFormReader formReader) {
        // Same null-to-false mapping for subscribe.
        return Boolean.TRUE.equals(formReader.readBoolean(ConfigureNodeFields.subscribe.getFieldName()));
    }
}
