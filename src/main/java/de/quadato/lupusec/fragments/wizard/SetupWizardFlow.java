/*
 * Holds a fixed catalogue of illustrated setup manuals keyed by device type, plus a wizard flow
 * that sends two device-specific pages to per-device fragments. A static initialiser fills the
 * shared map once, when the class is initialised, and GetManual reads from it. Each manual pairs a
 * title string with an ordered list of page descriptors, and each descriptor carries two drawable
 * ids and two string ids. The flow starts with no device type, so updatePages must receive a
 * SetupWizardFlowUpdater before getPageFragment can pass a real type to ModuleLoader for the
 * discovery and login pages. Every other page name is left to the WizardFlow base class.
 */
package de.quadato.lupusec.fragments.wizard;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.wizard.WizardFlow;
import de.quadato.lupusec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Wizard flow whose only extra state is the selected device type. The manual catalogue is static,
 * so it is shared by every instance and exists before any flow is constructed.
 */
public class SetupWizardFlow extends WizardFlow
{

    /**
     * Catalogue of manuals keyed by device type, filled only by the static block below; it holds
     * 17 entries, one per put call. The map is public and mutable, so code elsewhere can add or
     * replace entries and every caller of GetManual sees the change. A later put for a key already
     * present replaces the earlier manual, because HashMap keeps one value per key.
     */
    public static final Map<DeviceType, WizardManual> manuals = new HashMap<>();

    /**
     * Stays null until updatePages receives a SetupWizardFlowUpdater. It is public and non-final,
     * so it can also be assigned directly. getPageFragment passes whatever value it holds to
     * ModuleLoader, so the discovery and login pages depend on it being set first.
     */
    public DeviceType deviceType;

    /**
     * Runs once, when the class is initialised, and builds every manual eagerly. Each list uses
     * double-brace initialisation: an anonymous ArrayList subclass whose instance initialiser
     * calls add in order. The order of the add calls is the page order a manual exposes through
     * getPages. Because this is a static context, the anonymous lists hold no outer instance.
     */
    static
    {
        // XT1 manual with three pages. The title is resolved through Strings.Get here and stored
        // as a plain String, while each page keeps raw resource ids that are resolved only where
        // they are used.
        manuals.put(DeviceType.XT1, new WizardManual(Strings.Get(R.string.title_XT1),
                                                     new ArrayList<ManualPageDescriptor>()
        {{
            // Arguments are positional in the order large image, small image, caption, text.
            // Tracing the constructor, this entry ends up with captionId = xt1_step1_caption and
            // textId = wizard_manual_xt1_1. Swapping the last two arguments would swap caption and
            // body text without any compile error, because both are plain ints.
            add(new ManualPageDescriptor(R.drawable.xt1_step1, R.drawable.xt1_step1_small,
                                         R.string.xt1_step1_caption, R.string.wizard_manual_xt1_1));
            // Second XT1 page. It follows the same pattern as the first page, with step-two images
            // and strings.
            add(new ManualPageDescriptor(R.drawable.xt1_step2, R.drawable.xt1_step2_small,
                                         R.string.xt1_step2_caption, R.string.wizard_manual_xt1_2));
            // Last XT1 page, so getPages().size() is 3 for DeviceType.XT1.
            add(new ManualPageDescriptor(R.drawable.xt1_step3, R.drawable.xt1_step3_small,
                                         R.string.xt1_step3_caption, R.string.wizard_manual_xt1_3));
        }}
        ));

        // XT1Plus manual with four pages. Its drawables use the xt1_p prefix and its captions the
        // xt1p prefix, so both prefixes must be searched when renaming resources.
        manuals.put(DeviceType.XT1Plus, new WizardManual(Strings.Get(R.string.title_XT1_Plus),
                                                         new ArrayList<ManualPageDescriptor>()
                                                         {{
                                                             // Page 1 of 4 for XT1Plus. The small image is the
                                                             // reduced counterpart of the large one, per the
                                                             // ManualPageDescriptor field pairing.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt1_p_step1,
                                                                     R.drawable.xt1_p_step1_small,
                                                                     R.string.xt1p_step1_caption,
                                                                     R.string.wizard_manual_xt1_p_1
                                                             ));
                                                             // Page 2 of 4 for XT1Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt1_p_step2,
                                                                     R.drawable.xt1_p_step2_small,
                                                                     R.string.xt1p_step2_caption,
                                                                     R.string.wizard_manual_xt1_p_2
                                                             ));
                                                             // Page 3 of 4 for XT1Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt1_p_step3,
                                                                     R.drawable.xt1_p_step3_small,
                                                                     R.string.xt1p_step3_caption,
                                                                     R.string.wizard_manual_xt1_p_3
                                                             ));
                                                             // Page 4 of 4 for XT1Plus, the last entry in this
                                                             // list.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt1_p_step4,
                                                                     R.drawable.xt1_p_step4_small,
                                                                     R.string.xt1p_step4_caption,
                                                                     R.string.wizard_manual_xt1_p_4
                                                             ));
                                                         }}
        ));

        // XT2 manual with four pages. As a worked lookup,
        // GetManual(DeviceType.XT2).getPages().get(0).getImageId() returns R.drawable.xt2_step1,
        // because index 0 is the first add below.
        manuals.put(DeviceType.XT2, new WizardManual(Strings.Get(R.string.title_XT2),
                                                     new ArrayList<ManualPageDescriptor>()
        {{
            // First XT2 page. The small image is passed second and stored as smallImageId.
            add(new ManualPageDescriptor(R.drawable.xt2_step1, R.drawable.xt2_step1_small,
                                         R.string.xt2_step1_caption, R.string.wizard_manual_xt2_1));
            // Second XT2 page.
            add(new ManualPageDescriptor(R.drawable.xt2_step2, R.drawable.xt2_step2_small,
                                         R.string.xt2_step2_caption, R.string.wizard_manual_xt2_2));
            // Third XT2 page.
            add(new ManualPageDescriptor(R.drawable.xt2_step3, R.drawable.xt2_step3_small,
                                         R.string.xt2_step3_caption, R.string.wizard_manual_xt2_3));
            // Fourth and last XT2 page.
            add(new ManualPageDescriptor(R.drawable.xt2_step4, R.drawable.xt2_step4_small,
                                         R.string.xt2_step4_caption, R.string.wizard_manual_xt2_4));
        }}
        ));

        // XT2Plus manual with five pages, using the xt2p prefix for its drawables, captions and
        // body texts alike.
        manuals.put(DeviceType.XT2Plus, new WizardManual(Strings.Get(R.string.title_XT2_Plus),
                                                         new ArrayList<ManualPageDescriptor>()
                                                         {{
                                                             // Page 1 of 5 for XT2Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt2p_step1,
                                                                     R.drawable.xt2p_step1_small,
                                                                     R.string.xt2p_step1_caption,
                                                                     R.string.wizard_manual_xt2p_1
                                                             ));
                                                             // Page 2 of 5 for XT2Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt2p_step2,
                                                                     R.drawable.xt2p_step2_small,
                                                                     R.string.xt2p_step2_caption,
                                                                     R.string.wizard_manual_xt2p_2
                                                             ));
                                                             // Page 3 of 5 for XT2Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt2p_step3,
                                                                     R.drawable.xt2p_step3_small,
                                                                     R.string.xt2p_step3_caption,
                                                                     R.string.wizard_manual_xt2p_3
                                                             ));
                                                             // Page 4 of 5 for XT2Plus.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt2p_step4,
                                                                     R.drawable.xt2p_step4_small,
                                                                     R.string.xt2p_step4_caption,
                                                                     R.string.wizard_manual_xt2p_4
                                                             ));
                                                             // Page 5 of 5 for XT2Plus. Adding a sixth page only
                                                             // needs another add call in this block, because
                                                             // nothing else in this class stores a page count.
                                                             add(new ManualPageDescriptor(
                                                                     R.drawable.xt2p_step5,
                                                                     R.drawable.xt2p_step5_small,
                                                                     R.string.xt2p_step5_caption,
                                                                     R.string.wizard_manual_xt2p_5
                                                             ));
                                                         }}
        ));

        // XT3 manual with six pages. Its body texts use the wizard_page1_manual prefix rather than
        // wizard_manual, so the text ids follow a different naming scheme from the XT1 and XT2
        // entries.
        manuals.put(DeviceType.XT3, new WizardManual(Strings.Get(R.string.title_XT3),
                                                     new ArrayList<ManualPageDescriptor>()
        {{
            // First XT3 page. The same two drawables are reused as the second page of the XT4
            // manual, so replacing these images changes both manuals.
            add(new ManualPageDescriptor(R.drawable.xt3_step1, R.drawable.xt3_step1_small,
                                         R.string.xt3_step1_caption,
                                         R.string.wizard_page1_manual_xt3_1
            ));
            // Second XT3 page. Its drawables are also shared with the XT4 list.
            add(new ManualPageDescriptor(R.drawable.xt3_step2, R.drawable.xt3_step2_small,
                                         R.string.xt3_step2_caption,
                                         R.string.wizard_page1_manual_xt3_2
            ));
            // Starts a run of three pages built from sub-step images 3_1 to 3_3. The six entries
            // therefore cover steps one, two, three (split in three) and four. Caption ids here
            // carry their own numbering, so each id has to be matched by its exact name.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_1, R.drawable.xt3_step3_1_small,
                                         R.string.xt3_step2_1_caption,
                                         R.string.wizard_page1_manual_xt3_3_1
            ));
            // Second of the three sub-step pages for XT3.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_2, R.drawable.xt3_step3_2_small,
                                         R.string.xt3_step2_2_caption,
                                         R.string.wizard_page1_manual_xt3_3_2
            ));
            // Third sub-step page for XT3, using the xt3_step3_caption caption id.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_3, R.drawable.xt3_step3_3_small,
                                         R.string.xt3_step3_caption,
                                         R.string.wizard_page1_manual_xt3_3_3
            ));
            // Last XT3 page, so the list has six entries in total.
            add(new ManualPageDescriptor(R.drawable.xt3_step4, R.drawable.xt3_step4_small,
                                         R.string.xt3_step4_caption,
                                         R.string.wizard_page1_manual_xt3_4
            ));
        }}
        ));

        // XT4 manual with seven pages: one XT4-specific lead page followed by the six XT3 images,
        // each paired with XT4 captions and texts. Only the first entry has XT4-specific
        // drawables.
        manuals.put(DeviceType.XT4, new WizardManual(Strings.Get(R.string.title_XT4),
                                                     new ArrayList<ManualPageDescriptor>()
        {{
            // Extra leading page with no XT3 counterpart, so the XT4 list is one longer than XT3's
            // (7 versus 6). Its body text uses the wizard_page0 prefix, unlike the other XT4
            // texts.
            add(new ManualPageDescriptor(R.drawable.xt4_step0, R.drawable.xt4_step0_small,
                                         R.string.xt4_step0_caption,
                                         R.string.wizard_page0_manual_xt4_1
            ));
            // Reuses the first XT3 images but supplies XT4 strings. Index 1 here corresponds to
            // index 0 in the XT3 list.
            add(new ManualPageDescriptor(R.drawable.xt3_step1, R.drawable.xt3_step1_small,
                                         R.string.xt4_step1_caption,
                                         R.string.wizard_page1_manual_xt4_1
            ));
            // Second reused XT3 image pair, with XT4 step-two strings.
            add(new ManualPageDescriptor(R.drawable.xt3_step2, R.drawable.xt3_step2_small,
                                         R.string.xt4_step2_caption,
                                         R.string.wizard_page1_manual_xt4_2
            ));
            // First of three sub-step pages, mirroring the XT3 split of step three.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_1, R.drawable.xt3_step3_1_small,
                                         R.string.xt4_step2_1_caption,
                                         R.string.wizard_page1_manual_xt4_3_1
            ));
            // Second sub-step page, reusing xt3_step3_2 images.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_2, R.drawable.xt3_step3_2_small,
                                         R.string.xt4_step2_2_caption,
                                         R.string.wizard_page1_manual_xt4_3_2
            ));
            // Third sub-step page, reusing xt3_step3_3 images.
            add(new ManualPageDescriptor(R.drawable.xt3_step3_3, R.drawable.xt3_step3_3_small,
                                         R.string.xt4_step3_caption,
                                         R.string.wizard_page1_manual_xt4_3_3
            ));
            // Last XT4 page, reusing the last XT3 images; getPages().size() is 7 for XT4.
            add(new ManualPageDescriptor(R.drawable.xt3_step4, R.drawable.xt3_step4_small,
                                         R.string.xt4_step4_caption,
                                         R.string.wizard_page1_manual_xt4_4
            ));
        }}
        ));

        // LE200 manual with two pages. Together with NETHD it has the shortest list in the
        // catalogue.
        manuals.put(DeviceType.LE200, new WizardManual(Strings.Get(R.string.title_LE200),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // First LE200 page. Its body text uses the
                                                           // wizard_manual prefix, unlike the other LE entries,
                                                           // which use wizard_page1_manual.
                                                           add(new ManualPageDescriptor(R.drawable.le200_step1,
                                                                                        R.drawable.le200_step1_small,
                                                                                        R.string.le200_step1_caption,
                                                                                        R.string.wizard_manual_le200_1));
                                                           // Second and last LE200 page.
                                                           add(new ManualPageDescriptor(R.drawable.le200_step2,
                                                                                        R.drawable.le200_step2_small,
                                                                                        R.string.le200_step2_caption,
                                                                                        R.string.wizard_manual_le200_2));
                                                       }}
        ));

        // LE201 manual with four pages. Its strings are also reused by LE202 and LE221, so editing
        // these resource texts changes three manuals.
        manuals.put(DeviceType.LE201, new WizardManual(Strings.Get(R.string.title_LE201),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 4 for LE201.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step1,
                                                                                        R.drawable.le201_step1_small,
                                                                                        R.string.le201_step1_caption,
                                                                                        R.string.wizard_page1_manual_le201_1));
                                                           // Page 2 of 4 for LE201.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step2,
                                                                                        R.drawable.le201_step2_small,
                                                                                        R.string.le201_step2_caption,
                                                                                        R.string.wizard_page1_manual_le201_2));
                                                           // Page 3 of 4 for LE201.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step3,
                                                                                        R.drawable.le201_step3_small,
                                                                                        R.string.le201_step3_caption,
                                                                                        R.string.wizard_page1_manual_le201_3));
                                                           // Page 4 of 4 for LE201.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step4,
                                                                                        R.drawable.le201_step4_small,
                                                                                        R.string.le201_step4_caption,
                                                                                        R.string.wizard_page1_manual_le201_4));
                                                       }}
        ));

        // LE202 manual, built from exactly the same drawable and string ids as LE201 but with its
        // own title. It is a separate list with separate descriptor objects, so changing one list
        // in code does not change the other. Changing the shared resources changes both.
        manuals.put(DeviceType.LE202, new WizardManual(Strings.Get(R.string.title_LE202),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Same ids as the first LE201 page.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step1,
                                                                                        R.drawable.le201_step1_small,
                                                                                        R.string.le201_step1_caption,
                                                                                        R.string.wizard_page1_manual_le201_1));
                                                           // Same ids as the second LE201 page.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step2,
                                                                                        R.drawable.le201_step2_small,
                                                                                        R.string.le201_step2_caption,
                                                                                        R.string.wizard_page1_manual_le201_2));
                                                           // Same ids as the third LE201 page.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step3,
                                                                                        R.drawable.le201_step3_small,
                                                                                        R.string.le201_step3_caption,
                                                                                        R.string.wizard_page1_manual_le201_3));
                                                           // Same ids as the fourth LE201 page, so both lists
                                                           // have four entries.
                                                           add(new ManualPageDescriptor(R.drawable.le201_step4,
                                                                                        R.drawable.le201_step4_small,
                                                                                        R.string.le201_step4_caption,
                                                                                        R.string.wizard_page1_manual_le201_4));
                                                       }}
        ));

        // LE203 manual with five pages, all using le203-prefixed ids.
        manuals.put(DeviceType.LE203, new WizardManual(Strings.Get(R.string.title_LE203),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{

                                                           // Page 1 of 5 for LE203.
                                                           add(new ManualPageDescriptor(R.drawable.le203_step1,
                                                                                        R.drawable.le203_step1_small,
                                                                                        R.string.le203_step1_caption,
                                                                                        R.string.wizard_page1_manual_le203_1));
                                                           // Page 2 of 5 for LE203.
                                                           add(new ManualPageDescriptor(R.drawable.le203_step2,
                                                                                        R.drawable.le203_step2_small,
                                                                                        R.string.le203_step2_caption,
                                                                                        R.string.wizard_page1_manual_le203_2));
                                                           // Page 3 of 5 for LE203.
                                                           add(new ManualPageDescriptor(R.drawable.le203_step3,
                                                                                        R.drawable.le203_step3_small,
                                                                                        R.string.le203_step3_caption,
                                                                                        R.string.wizard_page1_manual_le203_3));
                                                           // Page 4 of 5 for LE203.
                                                           add(new ManualPageDescriptor(R.drawable.le203_step4,
                                                                                        R.drawable.le203_step4_small,
                                                                                        R.string.le203_step4_caption,
                                                                                        R.string.wizard_page1_manual_le203_4));
                                                           // Page 5 of 5 for LE203.
                                                           add(new ManualPageDescriptor(R.drawable.le203_step5,
                                                                                        R.drawable.le203_step5_small,
                                                                                        R.string.le203_step5_caption,
                                                                                        R.string.wizard_page1_manual_le203_5));
                                                       }}
        ));

        // LE204 manual with seven pages. Together with XT4 and LE224 it has the longest list in
        // the catalogue.
        manuals.put(DeviceType.LE204, new WizardManual(Strings.Get(R.string.title_LE204),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step1,
                                                                                        R.drawable.le204_step1_small,
                                                                                        R.string.le204_step1_caption,
                                                                                        R.string.wizard_page1_manual_le204_1));
                                                           // Page 2 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step2,
                                                                                        R.drawable.le204_step2_small,
                                                                                        R.string.le204_step2_caption,
                                                                                        R.string.wizard_page1_manual_le204_2));
                                                           // Page 3 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step3,
                                                                                        R.drawable.le204_step3_small,
                                                                                        R.string.le204_step3_caption,
                                                                                        R.string.wizard_page1_manual_le204_3));
                                                           // Page 4 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step4,
                                                                                        R.drawable.le204_step4_small,
                                                                                        R.string.le204_step4_caption,
                                                                                        R.string.wizard_page1_manual_le204_4));
                                                           // Page 5 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step5,
                                                                                        R.drawable.le204_step5_small,
                                                                                        R.string.le204_step5_caption,
                                                                                        R.string.wizard_page1_manual_le204_5));
                                                           // Page 6 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step6,
                                                                                        R.drawable.le204_step6_small,
                                                                                        R.string.le204_step6_caption,
                                                                                        R.string.wizard_page1_manual_le204_6));
                                                           // Page 7 of 7 for LE204.
                                                           add(new ManualPageDescriptor(R.drawable.le204_step7,
                                                                                        R.drawable.le204_step7_small,
                                                                                        R.string.le204_step7_caption,
                                                                                        R.string.wizard_page1_manual_le204_7));
                                                       }}
        ));

        // LE221 manual with four pages. It has its own le221 images but takes every caption and
        // body text from the LE201 ids, so its wording changes whenever the LE201 strings change.
        manuals.put(DeviceType.LE221, new WizardManual(Strings.Get(R.string.title_LE221),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // LE221 image for step one, paired with the first
                                                           // LE201 caption and text.
                                                           add(new ManualPageDescriptor(R.drawable.le221_step1,
                                                                                        R.drawable.le221_step1_small,
                                                                                        R.string.le201_step1_caption,
                                                                                        R.string.wizard_page1_manual_le201_1));
                                                           // LE221 image for step two, paired with the second
                                                           // LE201 caption and text.
                                                           add(new ManualPageDescriptor(R.drawable.le221_step2,
                                                                                        R.drawable.le221_step2_small,
                                                                                        R.string.le201_step2_caption,
                                                                                        R.string.wizard_page1_manual_le201_2));
                                                           // LE221 image for step three, paired with the third
                                                           // LE201 caption and text.
                                                           add(new ManualPageDescriptor(R.drawable.le221_step3,
                                                                                        R.drawable.le221_step3_small,
                                                                                        R.string.le201_step3_caption,
                                                                                        R.string.wizard_page1_manual_le201_3));
                                                           // LE221 image for step four, paired with the fourth
                                                           // LE201 caption and text.
                                                           add(new ManualPageDescriptor(R.drawable.le221_step4,
                                                                                        R.drawable.le221_step4_small,
                                                                                        R.string.le201_step4_caption,
                                                                                        R.string.wizard_page1_manual_le201_4));
                                                       }}
        ));

        // LE224 manual with seven pages, all using le224-prefixed ids.
        manuals.put(DeviceType.LE224, new WizardManual(Strings.Get(R.string.title_LE224),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step1,
                                                                                        R.drawable.le224_step1_small,
                                                                                        R.string.le224_step1_caption,
                                                                                        R.string.wizard_page1_manual_le224_1));
                                                           // Page 2 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step2,
                                                                                        R.drawable.le224_step2_small,
                                                                                        R.string.le224_step2_caption,
                                                                                        R.string.wizard_page1_manual_le224_2));
                                                           // Page 3 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step3,
                                                                                        R.drawable.le224_step3_small,
                                                                                        R.string.le224_step3_caption,
                                                                                        R.string.wizard_page1_manual_le224_3));
                                                           // Page 4 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step4,
                                                                                        R.drawable.le224_step4_small,
                                                                                        R.string.le224_step4_caption,
                                                                                        R.string.wizard_page1_manual_le224_4));
                                                           // Page 5 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step5,
                                                                                        R.drawable.le224_step5_small,
                                                                                        R.string.le224_step5_caption,
                                                                                        R.string.wizard_page1_manual_le224_5));
                                                           // Page 6 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step6,
                                                                                        R.drawable.le224_step6_small,
                                                                                        R.string.le224_step6_caption,
                                                                                        R.string.wizard_page1_manual_le224_6));
                                                           // Page 7 of 7 for LE224.
                                                           add(new ManualPageDescriptor(R.drawable.le224_step7,
                                                                                        R.drawable.le224_step7_small,
                                                                                        R.string.le224_step7_caption,
                                                                                        R.string.wizard_page1_manual_le224_7));
                                                       }}
        ));

        // LE228 manual with four pages, all using le228-prefixed ids.
        manuals.put(DeviceType.LE228, new WizardManual(Strings.Get(R.string.title_LE228),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 4 for LE228.
                                                           add(new ManualPageDescriptor(R.drawable.le228_step1,
                                                                                        R.drawable.le228_step1_small,
                                                                                        R.string.le228_step1_caption,
                                                                                        R.string.wizard_page1_manual_le228_1));
                                                           // Page 2 of 4 for LE228.
                                                           add(new ManualPageDescriptor(R.drawable.le228_step2,
                                                                                        R.drawable.le228_step2_small,
                                                                                        R.string.le228_step2_caption,
                                                                                        R.string.wizard_page1_manual_le228_2));
                                                           // Page 3 of 4 for LE228.
                                                           add(new ManualPageDescriptor(R.drawable.le228_step3,
                                                                                        R.drawable.le228_step3_small,
                                                                                        R.string.le228_step3_caption,
                                                                                        R.string.wizard_page1_manual_le228_3));
                                                           // Page 4 of 4 for LE228. The closing parenthesis of
                                                           // add sits on its own line, but this is still a
                                                           // single call.
                                                           add(new ManualPageDescriptor(R.drawable.le228_step4,
                                                                                        R.drawable.le228_step4_small,
                                                                                        R.string.le228_step4_caption,
                                                                                        R.string.wizard_page1_manual_le228_4)
                                                           );
                                                       }}
        ));

        // LE232 manual with four pages, all using le232-prefixed ids.
        manuals.put(DeviceType.LE232, new WizardManual(Strings.Get(R.string.title_LE232),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 4 for LE232.
                                                           add(new ManualPageDescriptor(R.drawable.le232_step1,
                                                                                        R.drawable.le232_step1_small,
                                                                                        R.string.le232_step1_caption,
                                                                                        R.string.wizard_page1_manual_le232_1));
                                                           // Page 2 of 4 for LE232.
                                                           add(new ManualPageDescriptor(R.drawable.le232_step2,
                                                                                        R.drawable.le232_step2_small,
                                                                                        R.string.le232_step2_caption,
                                                                                        R.string.wizard_page1_manual_le232_2));
                                                           // Page 3 of 4 for LE232.
                                                           add(new ManualPageDescriptor(R.drawable.le232_step3,
                                                                                        R.drawable.le232_step3_small,
                                                                                        R.string.le232_step3_caption,
                                                                                        R.string.wizard_page1_manual_le232_3));
                                                           // Page 4 of 4 for LE232.
                                                           add(new ManualPageDescriptor(R.drawable.le232_step4,
                                                                                        R.drawable.le232_step4_small,
                                                                                        R.string.le232_step4_caption,
                                                                                        R.string.wizard_page1_manual_le232_4));
                                                       }}
        ));

        // LE281 manual with four pages. The blank lines between entries do not affect the list.
        manuals.put(DeviceType.LE281, new WizardManual(Strings.Get(R.string.title_LE281),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // Page 1 of 4 for LE281.
                                                           add(new ManualPageDescriptor(R.drawable.le281_step1,
                                                                                        R.drawable.le281_step1_small,
                                                                                        R.string.le281_step1_caption,
                                                                                        R.string.wizard_page1_manual_le281_1));

                                                           // Page 2 of 4 for LE281.
                                                           add(new ManualPageDescriptor(R.drawable.le281_step2,
                                                                                        R.drawable.le281_step2_small,
                                                                                        R.string.le281_step2_caption,
                                                                                        R.string.wizard_page1_manual_le281_2));

                                                           // Page 3 of 4 for LE281.
                                                           add(new ManualPageDescriptor(R.drawable.le281_step3,
                                                                                        R.drawable.le281_step3_small,
                                                                                        R.string.le281_step3_caption,
                                                                                        R.string.wizard_page1_manual_le281_3));

                                                           // Page 4 of 4 for LE281.
                                                           add(new ManualPageDescriptor(R.drawable.le281_step4,
                                                                                        R.drawable.le281_step4_small,
                                                                                        R.string.le281_step4_caption,
                                                                                        R.string.wizard_page1_manual_le281_4));
                                                       }}
        ));

        // NETHD manual with two pages. Its ids carry neither the device name nor one shared
        // prefix: images use tubecams and strings use hunt, so a search for nethd will not find
        // them.
        manuals.put(DeviceType.NETHD, new WizardManual(Strings.Get(R.string.title_nethd),
                                                       new ArrayList<ManualPageDescriptor>()
                                                       {{
                                                           // First NETHD page, combining tubecams images with
                                                           // hunt step-one strings.
                                                           add(new ManualPageDescriptor(R.drawable.tubecams_step1,
                                                                                        R.drawable.tubecams_step1_small,
                                                                                        R.string.hunt_step1_caption,
                                                                                        R.string.wizard_manual_hunt_1));
                                                           // Second and last NETHD page.
                                                           add(new ManualPageDescriptor(R.drawable.tubecams_step2,
                                                                                        R.drawable.tubecams_step2_small,
                                                                                        R.string.hunt_step2_caption,
                                                                                        R.string.wizard_manual_hunt_2));
                                                       }}
        ));
    }

    /**
     * Plain map lookup. It returns null for any DeviceType not put in the static block, and for a
     * null argument unless a null key has been added, so callers must handle null, as the
     * annotation warns. Example: GetManual(DeviceType.LE200) returns a manual whose
     * getPages().size() is 2. The returned object is the shared instance held in the map.
     */
    @Nullable
    public static WizardManual GetManual(DeviceType type)
    {
        return manuals.get(type);
    }

    /**
     * Passes the two page names "WizardPage1" and "WizardPage2" to the WizardFlow constructor,
     * which decides how they are used. deviceType is not set here and stays null.
     */
    public SetupWizardFlow()
    {
        super("WizardPage1", "WizardPage2");
    }


    /**
     * Returns the field as it stands, so it is null before a matching updatePages call. Being
     * final, it cannot be overridden by subclasses.
     */
    public final DeviceType getCurrentDeviceType()
    {
        return deviceType;
    }

    /**
     * Accepts only a SetupWizardFlowUpdater. Any other updater is rejected with false, without
     * calling the base class, and the current device type and pages stay unchanged.
     */
    @Override
    public boolean updatePages(WizardFlowUpdater u)
    {
        // An instanceof check against a null updater is false, so a null argument also takes the
        // false branch.
        if (u instanceof SetupWizardFlowUpdater)
        {
            // Stores the new type before delegating. If the base update calls back into
            // getPageFragment, the discovery and login pages then resolve against the new type
            // rather than the old one.
            deviceType = ((SetupWizardFlowUpdater) u).getDeviceType();
            // The return value is whatever the base class reports for the same updater.
            return super.updatePages(u);
        }
        // Reached for null or foreign updaters. This is the only path that returns false without
        // consulting the base class.
        return false;
    }

    /**
     * Routes two page names to device-specific fragments and leaves every other name to the base
     * class. A switch on a String throws NullPointerException when flowItemName is null.
     */
    @Override
    public Fragment getPageFragment(String flowItemName)
    {
        switch (flowItemName)
        {
            // Deliberate fall-through: both page names share the same ModuleLoader call, which
            // receives the page name so it can tell them apart.
            case "WizardPageDiscoveryNode":
            case "WizardPageTestNodeLogin":
                // Uses the current deviceType, which is null until updatePages has accepted a
                // SetupWizardFlowUpdater.
                return ModuleLoader.RetrieveFragment(deviceType, flowItemName);
        }
        // Any name other than the two above, including "WizardPage1" and "WizardPage2", is
        // resolved by WizardFlow.
        return super.getPageFragment(flowItemName);
    }

    /**
     * One device manual: a title already resolved to text and an ordered list of page descriptors.
     * Instances are created only in the static block of the outer class.
     */
    public static final class WizardManual
    {
        /**
         * Public and mutable. getPages hands out this same list, so a caller that adds or removes
         * pages changes the manual for every later GetManual caller.
         */
        public ArrayList<ManualPageDescriptor> pages;

        /**
         * Holds the text produced by Strings.Get during class initialisation, not a resource id,
         * so it is not looked up again afterwards.
         */
        public String title;

        /**
         * Stores both references as given, without copying or null checks.
         */
        public WizardManual(String title, ArrayList<ManualPageDescriptor> pages) {
            this.title = title;
            this.pages = pages;
        }

        /**
         * Returns the stored list itself, not a copy. Its order is the add order in the static
         * block.
         */
        public ArrayList<ManualPageDescriptor> getPages()
        {
            return this.pages;
        }

        /**
         * Returns the title string fixed at construction.
         */
        public String getTitle() {
            return  title;
        };
    }


    /**
     * Immutable record of one manual page: a large image, a reduced image, a caption and a body
     * text, all held as resource ids. Resolving them to drawables or text is left to the code that
     * displays the page.
     */
    public static final class ManualPageDescriptor
    {
        /**
         * Main illustration for the page, taken from the first constructor argument.
         */
        @DrawableRes
        public final int imageId;
        /**
         * Reduced illustration, taken from the second constructor argument.
         */
        @DrawableRes
        public final int smallImageId;
        /**
         * Body text, taken from the fourth constructor argument, even though it is declared before
         * captionId.
         */
        @StringRes
        public final int textId;
        /**
         * Caption, taken from the third constructor argument.
         */
        @StringRes
        public final int captionId;

        /**
         * Parameter order is image, smallImage, caption, text, which differs from the field
         * declaration order. Example: new ManualPageDescriptor(a, b, c, d) yields imageId=a,
         * smallImageId=b, captionId=c, textId=d. All four are plain ints, so a wrong order
         * compiles.
         */
        public ManualPageDescriptor(@DrawableRes int image, @DrawableRes int smallImage, @StringRes int caption, @StringRes int text)
        {
            this.imageId = image;
            this.smallImageId = smallImage;
            // The text argument is assigned before the caption. Assignment order does not matter
            // here, because each field takes a different parameter.
            this.textId = text;
            this.captionId = caption;
        }

        /**
         * Returns the id from the third constructor argument.
         */
        public int getCaptionId()
        {
            return captionId;
        }

        /**
         * Returns the id from the first constructor argument.
         */
        @DrawableRes
        public int getImageId()
        {
            return imageId;
        }

        /**
         * Returns the id from the second constructor argument.
         */
        @DrawableRes
        public int getSmallImageId()
        {
            return  smallImageId;
        }

        /**
         * Returns the id from the fourth constructor argument.
         */
        @StringRes
        public int getTextId()
        {
            return  textId;
        }
    }

    /**
     * The only updater type that updatePages accepts. Implementations supply the device type that
     * the flow stores before updating its pages.
     */
    public interface SetupWizardFlowUpdater extends WizardFlow.WizardFlowUpdater
    {
        /**
         * Its result is stored as-is in deviceType and later passed to ModuleLoader. Returning
         * null therefore leaves the flow without a device type.
         */
        DeviceType getDeviceType();
    }
}
