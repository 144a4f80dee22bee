/*
 * Keeps one shared Bundle, supplied through setContext, and moves a fragment's @ContextVariable
 * fields in and out of it by field name. The fields are collected from the fragment's class and,
 * for wizard pages, from its superclasses up to AbstractWizardPage. persistPageContext reads each
 * marked field into the bundle: Dates as milliseconds, null objects as a Null marker, and other
 * values as primitives, Parcelable or Serializable. loadPageContext copies the saved keys into an
 * argument bundle. It then writes those values straight back into a wizard page's fields, or hands
 * the bundle to any other fragment as its arguments. setContext must come first because both
 * methods read the bundle directly.
 */
package de.quadato.common.wizard.persistence;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.quadato.common.util.StringUtil;
import de.quadato.common.wizard.AbstractWizardPage;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

@Keep
public final class ContextManagerImplementation implements ContextManager {
    private static final String TAG = ContextManager.class.getSimpleName();

    public static final String STATE_KEY = ContextVariable.class.getSimpleName();
    /**
     * Starts null; both persistPageContext and loadPageContext read it without a check, so
     * setContext has to be called first.
     */
    private Bundle context;

    /**
     * Instances come only from Create, and each starts with no context.
     */
    private ContextManagerImplementation() {
    }

    /**
     * Writes argument values straight into the marked fields: Date fields are rebuilt from the
     * stored milliseconds, a Null marker becomes null, and other values are set as stored, with
     * reflection unboxing them for primitive fields.
     */
    private void bindFields(AbstractWizardPage fragment, Bundle args) {

        Field[] myFields = getDeclaredFields(fragment);

        for (final Field field : myFields) {

            if (field.getAnnotation(ContextVariable.class) == null) continue;
            // Fields whose name is absent from the arguments keep their current value.
            if (!args.containsKey(field.getName())) continue;

            String key = field.getName();

            try {
                field.setAccessible(true);
                if (field.getType() == Date.class) {
                    field.set(fragment, new Date(args.getLong(key)));
                } else {
                    Object serializable = args.get(key);
                    if (serializable instanceof Null) {
                        field.set(fragment, null);
                    } else {
                        field.set(fragment, serializable);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the runtime class's declared fields. For wizard pages it also walks up the
     * superclasses and appends each one's fields until it reaches a class with the simple name
     * AbstractWizardPage. That class's fields are included and those above it are not. Example:
     * for A extends B extends AbstractWizardPage the result holds A's fields, then B's, then
     * AbstractWizardPage's. Other fragments get only their own class's fields.
     */
    private Field[] getDeclaredFields(@NonNull Fragment fragment) {
        Field[] myFields = fragment.getClass().getDeclaredFields();

        if (fragment instanceof AbstractWizardPage) {
            Class<?> clazz = fragment.getClass();
            String searchName = AbstractWizardPage.class.getSimpleName();

            // Matching is by simple name only; if no ancestor matches, the walk ends when
            // getSuperclass returns null.
            while (clazz != null && !StringUtil.Equals(clazz.getSimpleName(), searchName)) {
                clazz = clazz.getSuperclass();
                if (clazz != null) {
                    Field[] superfields = clazz.getDeclaredFields();
                    Field[] complete = Arrays.copyOf(myFields, myFields.length + superfields.length);
                    System.arraycopy(superfields, 0, complete, myFields.length, superfields.length);
                    myFields = complete;
                }
            }
        }
        return myFields;
    }

    public static ContextManager Create() {
        return new ContextManagerImplementation();
    }

    @Override
    @NonNull
    public Bundle getContext() {
        return context;
    }

    @Override
    public void setContext(@NonNull Bundle context) {
        this.context = context;
    }

    @Override
    public void loadPageContext(@NonNull Fragment fragment) {

        Field[] fields = getDeclaredFields(fragment);
        // Restored values are added to the fragment's existing arguments, or to a new bundle, so
        // unrelated argument keys are kept.
        Bundle args = fragment.getArguments();
        if (args == null) args = new Bundle();

        for (final Field field : fields) {
            String key = field.getName();
            if (field.getAnnotation(ContextVariable.class) == null) continue;
            // Only marked fields with a saved key are restored; the rest keep their values.
            if (!context.containsKey(field.getName())) continue;
            field.setAccessible(true);
            Class type = field.getType();
            if (type == String.class) {
                args.putString(key, context.getString(key));
            } else if (type == int.class) {
                args.putInt(key, context.getInt(key));
            } else if (type == boolean.class) {
                args.putBoolean(key, context.getBoolean(key));
            } else if (type == double.class) {
                args.putDouble(key, context.getDouble(key));
            } else if (type == float.class) {
                args.putFloat(key, context.getFloat(key));
            } else if (type == short.class) {
                args.putShort(key, context.getShort(key));
            } else if (type == byte.class) {
                args.putByte(key, context.getByte(key));
            } else if (type == long.class || field.getType() == Date.class) {
                args.putLong(key, context.getLong(key));
            } else if (type == char.class) {
                args.putChar(key, context.getChar(key));
            } else if (Parcelable.class.isAssignableFrom(type)) {
                args.putParcelable(key, context.getParcelable(key));
            } else {
                try {
                    Object item = context.get(key);
                    if (item == null) {
                        // A null saved value is replaced by the Null marker, which bindFields
                        // turns back into null.
                        args.putSerializable(key, new Null());
                        continue;
                    }
                    if (item instanceof Serializable) {
                        args.putSerializable(key, (Serializable) item);
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the saved value is neither null nor Serializable, or when reading
                // it threw; the whole load stops with this exception.
                throw new RuntimeException(
                        String.format(
                                "Unsuported type. Cannot pass value to variable %s of fragment %s. Variable type is unsuported.",
                                field.getName(), fragment.getClass().getName()));
            }
        }
        // Wizard pages get the values written into their fields and keep their arguments
        // unchanged; other fragments only receive the filled bundle as their arguments.
        if (fragment instanceof AbstractWizardPage) {
            bindFields((AbstractWizardPage) fragment, args);
        } else {
            fragment.setArguments(args);
        }
    }

    @Override
    public void persistPageContext(@NonNull Fragment fragment) {

        // Superclass fields follow the class's own, so if a superclass field has the same name as
        // a subclass field, it is written later and its value wins under the shared key.
        Field[] fields = getDeclaredFields(fragment);
        for (final Field field : fields) {
            ContextVariable annotation = field.getAnnotation(ContextVariable.class);
            if (annotation == null) continue;

            field.setAccessible(true);
            String key = field.getName();

            try {
                Class type = field.getType();
                if (type == String.class) {
                    context.putString(key, (String) field.get(fragment));
                } else if (type == int.class) {
                    context.putInt(key, field.getInt(fragment));
                } else if (type == boolean.class) {
                    context.putBoolean(key, field.getBoolean(fragment));
                } else if (type == double.class) {
                    context.putDouble(key, field.getDouble(fragment));
                } else if (type == float.class) {
                    context.putFloat(key, field.getFloat(fragment));
                } else if (type == short.class) {
                    context.putShort(key, field.getShort(fragment));
                } else if (type == byte.class) {
                    context.putByte(key, field.getByte(fragment));
                } else if (type == long.class) {
                    context.putLong(key, field.getLong(fragment));
                } else if (type == char.class) {
                    context.putChar(key, field.getChar(fragment));
                } else if (Parcelable.class.isAssignableFrom(field.getType())) {
                    context.putParcelable(key, (Parcelable) field.get(fragment));
                } else if (type == Date.class) {
                    // A null Date writes nothing, so any earlier value under that key stays in the
                    // context.
                    Date data = (Date) field.get(fragment);
                    if (data != null) {
                        context.putLong(key, data.getTime());
                    }
                } else {
                    try {
                        Object item = field.get(fragment);
                        if (item == null) {
                            // A null object is saved as the Null marker so the key still exists
                            // and a later load restores null.
                            context.putSerializable(key, new Null());
                        } else if (item instanceof Serializable) {
                            context.putSerializable(key, (Serializable) item);
                        } else {
                            // A value that is neither null nor Serializable aborts the save; an
                            // IllegalAccessException does the same in this branch, while in the
                            // other branches it is only printed.
                            throw new RuntimeException(
                                    String.format(
                                    "Unsuported type. Cannot pass value to variable %s of %s. Variable type is unsuported.",
                                    field.getName(), fragment.getClass().getName()));
                        }
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                        throw new RuntimeException(
                                String.format(
                                    "Unsuported type. Cannot pass value to variable %s of %s. Variable type is unsuported.",
                                    field.getName(), fragment.getClass().getName()));
                    }
                }
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
