package unnamed;
import java.util.Vector;

public class GameHud implements Layer, Drawable {
    StringTable dict = new StringTable("GameUIDict.bin");
    public final String placeholder = "?";
    /**
     * Field initializers run in textual order, so dict must stay declared above this line. If it
     * were moved below, dict would still be null when get(8) is called.
     */
    public final String headerText = dict.get(8);
    public byte mode;
    private int counter;

    /**
     * Appends the detail lines of an item: name, requirements, stats,
     * uses, cost, bonuses and flavor text.
     *
     * @param item the item to describe
     */
    private void addItemDetails(ItemData item) {
        // The numeric type line appears only while both the map layer and the main menu exist.
        // Items with code -1 never get it; they get the tag line near the end instead.
        if (GameCanvas.getInstance().mapLayer != null &&
                GameData.getInstance().mainMenu != null &&
                item.code != -1) {

            // Each displayed line is its own Vector of TextRuns handed to appendGroup. The
            // capacity of 1, growing by 1, matches the usual single run per group.
            Vector typeLines = new Vector(1, 1);
            TextRun typeRun = new TextRun();
            typeRun.color = 0;
            typeRun.text = new StringBuffer().append(dict.get(35)).append(item.code).toString();
            typeRun.kind = 1;
            typeLines.addElement(typeRun);
            appendGroup(typeLines);
        }

        if (item.kind == 1) {
            String prefixLabel = dict.get(36);
            // The width test measures label 36 against the screen width minus 24. Either way, the
            // labels actually displayed are 37 and 38 on two lines, or 39 on one line.
            if (GameConfig.defaultFont.stringWidth(prefixLabel) > GameConfig.minX - 24) {
                // Too wide for one line: shown as two lines
                Vector tagFirst = new Vector(1, 1);
                TextRun firstRun = new TextRun();
                firstRun.color = 0xff0000;
                firstRun.text = dict.get(37);
                firstRun.kind = 1;
                tagFirst.addElement(firstRun);
                appendGroup(tagFirst);

                Vector tagSecond = new Vector(1, 1);
                TextRun secondRun = new TextRun();
                secondRun.color = 0xff0000;
                secondRun.text = dict.get(38);
                secondRun.kind = 1;
                tagSecond.addElement(secondRun);
                appendGroup(tagSecond);
            } else {
                Vector tagLine = new Vector(1, 1);
                TextRun tagRun = new TextRun();
                tagRun.color = 0xff0000;
                tagRun.text = dict.get(39);
                tagRun.kind = 1;
                tagLine.addElement(tagRun);
                appendGroup(tagLine);
            }
        }

        Vector stateLine = new Vector(1, 1);
        TextRun stateRun = new TextRun();
        // The state label is looked up directly by stateIndex, which must be a valid index into
        // stateLabels. The line uses the item's own text color.
        stateRun.text = new StringBuffer().append(item.name)
                .append("(").append(GameConfig.stateLabels[item.stateIndex]).append(")").toString();
        stateRun.color = item.textColor;
        stateRun.kind = 1;
        stateRun.kind = 1;
        stateLine.addElement(stateRun);
        appendGroup(stateLine);

        // An itemIndex of -1 means there is no item label line. Any other value indexes itemLabels
        // directly.
        if (item.itemIndex != -1) {
            Vector itemLabelVect = new Vector(1, 1);
            TextRun itemLabelRun = new TextRun();
            itemLabelRun.color = 0;
            itemLabelRun.text = GameConfig.itemLabels[item.itemIndex];
            itemLabelRun.kind = 1;
            itemLabelVect.addElement(itemLabelRun);
            appendGroup(itemLabelVect);
        }

        Vector typeLabelVect = new Vector(1, 1);
        TextRun typeLabelRun = new TextRun();
        typeLabelRun.color = 0;
        // Slot indexes 1 to 3 map to slotLabels[0] to [2]. Zero, negative or larger values add no
        // slot line.
        if (item.slotIndex > 0 && item.slotIndex <= 3) {
            typeLabelRun.text = GameConfig.slotLabels[item.slotIndex - 1];
            typeLabelRun.kind = 0;
            typeLabelVect.addElement(typeLabelRun);
            appendGroup(typeLabelVect);
        }

        Vector equipVect = new Vector(1, 1);
        TextRun equipRun = new TextRun();
        // Levels of 10 and above pick a tab label by their last digit. For example, level 23 uses
        // tabLabels[3] and level 10 uses tabLabels[0], so tabLabels needs entries for every digit
        // that occurs.
        if (item.level >= 10) {
            equipRun.text = GameConfig.tabLabels[item.level % 10];
            equipRun.kind = 0;
            equipVect.addElement(equipRun);
            appendGroup(equipVect);
        }

        // Range type 1 shows no range line. Types 2 and 3 pick a base label (40 or 43) and then
        // append suffix 41 when rangeFlag is 1, or 42 for any other value.
        if (item.rangeType != 1) {
            Vector vect = new Vector(1, 1);
            TextRun rrun = new TextRun();
            rrun.color = 0;
            if (item.rangeType == 2) {
                String range = dict.get(40);
                if (item.rangeFlag == 1) {
                    range = new StringBuffer().append(range).append(dict.get(41)).toString();
                }
                if (item.rangeFlag != 1) {
                    range = new StringBuffer().append(range).append(dict.get(42)).toString();
                }
                rrun.text = range;
            } else if (item.rangeType == 3) {
                String range = dict.get(43);
                if (item.rangeFlag == 1) {
                    range = new StringBuffer().append(range).append(dict.get(41)).toString();
                }
                if (item.rangeFlag != 1) {
                    range = new StringBuffer().append(range).append(dict.get(42)).toString();
                }
                rrun.text = range;
            }
            rrun.kind = 1;
            vect.addElement(rrun);
            appendGroup(vect);
        }

        Vector productUseVect = new Vector(1, 1);
        TextRun productUseRun = new TextRun();
        // Role.getTier returning null suppresses the requirement line. Red marks a tier the hero's
        // faction cannot equip, and black marks one it can.
        if (item.level >= 10 && Role.getTier(item.level) != null) {
            if (Role.canEquip(Hero.instance.faction, item.level)) {
                productUseRun.color = 0;
            } else {
                productUseRun.color = 0xff0000;
            }
            productUseRun.text = new StringBuffer().append(dict.get(44)).append(Role.getTier(item.level)).toString();
            productUseRun.kind = 0;
            productUseVect.addElement(productUseRun);
            appendGroup(productUseVect);
        }
        // The same TextRun and vector from the level check are reused here for the slot
        // requirement. Its color and text are overwritten before the group is appended again.
        if (item.slotIndex > 0 && Role.getTier(item.slotIndex) != null) {
            if (Role.canUse(Hero.instance.faction, item.slotIndex)) {
                productUseRun.color = 0;
            } else {
                productUseRun.color = 0xff0000;
            }
            productUseRun.text = new StringBuffer().append(dict.get(44)).append(Role.getTier(item.slotIndex)).toString();
            productUseRun.kind = 0;
            productUseVect.addElement(productUseRun);
            appendGroup(productUseVect);
        }

        if (!GameData.getInstance().isVisible) {
            // Blank spacer lines, one group each
            int extraLine = ActionController.getInstance().slotCount * 3 % GameConfig.fontHeight == 0 ? 0 : 1;
            String[] emptyLines = new String[ActionController.getInstance().slotCount * 3 / GameConfig.fontHeight + extraLine + 1];
            for (int i = 0; i < emptyLines.length; i++) {
                emptyLines[i] = " ";
            }
            // Each spacer is a separate group of kind 2 holding a single space, so each one takes
            // one line of height.
            for (byte idx = 0; idx < emptyLines.length; idx++) {
                Vector emptyVect = new Vector(1, 1);
                TextRun emptyRun = new TextRun();
                emptyRun.color = 0;
                emptyRun.text = emptyLines[idx];
                emptyRun.kind = 2;
                emptyVect.addElement(emptyRun);
                appendGroup(emptyVect);
            }
            // The muted flag is set only on the path that adds spacer lines. It is set after they
            // are added and is never cleared here.
            GameData.getInstance().isMuted = true;
        }

        // 0: no stat values, 1: short layout (up to 4 values), 2: long layout
        byte vtID = 0;
        if (item.statValues != null) {
            // The layout decides which statValues slots hold the percentages below. Layout 1 reads
            // index 1 (key 19) and index 2 (penetration), and layout 2 reads indexes 3 and 4. A
            // short array therefore needs at least three entries, while a long one has at least
            // five because its length is over 4.
            vtID = (byte) (item.statValues.length <= 4 ? 1 : 2);
            // Each string returned for the stat values becomes its own single-run group. A null or
            // empty result adds nothing.
            Vector commandVect = buildStatLines(item.statValues, item.statKeys, item.statAmounts);
            if (commandVect != null && !commandVect.isEmpty()) {
                for (byte idx = 0; idx < commandVect.size(); idx++) {
                    Vector innerVect = new Vector(1, 1);
                    TextRun innerRun = new TextRun();
                    innerRun.color = 0;
                    innerRun.text = (String) commandVect.elementAt(idx);
                    innerRun.kind = 1;
                    innerVect.addElement(innerRun);
                    appendGroup(innerVect);
                }
            }
        }

        // Only the minimum key is tested. Whenever key 25 is present, key 26 must be present too,
        // or the maximum read indexes with -1.
        byte atkMinI = findIndex((byte) 25, item.statKeys);
        byte atkMaxI = findIndex((byte) 26, item.statKeys);
        if (atkMinI != -1) {
            Vector atkVect = new Vector(1, 1);
            StringBuffer atkBuf = new StringBuffer();
            atkBuf.append(dict.get(45));
            atkBuf.append(item.statAmounts[atkMinI]);
            atkBuf.append("-");
            atkBuf.append(item.statAmounts[atkMaxI]);
            // Long lines are wrapped at the inner right edge. All wrapped pieces go into one
            // group, so they stay together as a single entry, unlike the one-run groups elsewhere.
            String[] atkLines = TextUtil.wrapLines(atkBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < atkLines.length; idx++) {
                TextRun wrapped = new TextRun();
                wrapped.color = 0;
                wrapped.text = atkLines[idx];
                wrapped.kind = 1;
                atkVect.addElement(wrapped);
            }
            appendGroup(atkVect);
        }

        // Here the minimum comes from key 42 and the maximum from key 41, the reverse of the
        // numeric order used for the other ranges. As above, key 41 must exist whenever key 42
        // does.
        byte critMinI = findIndex((byte) 42, item.statKeys);
        byte critMaxI = findIndex((byte) 41, item.statKeys);
        if (critMinI != -1) {
            Vector critVect = new Vector(1, 1);
            StringBuffer critBuf = new StringBuffer();
            critBuf.append(dict.get(46));
            critBuf.append(item.statAmounts[critMinI]);
            critBuf.append("-");
            critBuf.append(item.statAmounts[critMaxI]);
            String[] critLines = TextUtil.wrapLines(critBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < critLines.length; idx++) {
                TextRun critRun = new TextRun();
                critRun.color = 0;
                critRun.text = critLines[idx];
                critRun.kind = 1;
                critVect.addElement(critRun);
            }
            appendGroup(critVect);
        }

        byte akIdx = findIndex((byte) 19, item.statKeys);
        if (akIdx != -1) {
            Vector akVect = new Vector(1, 1);
            StringBuffer akBuf = new StringBuffer();
            akBuf.append(dict.get(47));
            akBuf.append(item.statAmounts[akIdx]);
            // The rounded share is appended in parentheses only when a stat layout exists and its
            // percentage slot is at least 1.
            if (vtID != 0 && item.statValues[vtID == 1 ? 1 : 3] >= 1) {
                // Percentage share, rounded
                int share = (item.statValues[vtID == 1 ? 1 : 3] * item.statAmounts[akIdx] * 10 + 50) / 100;
                akBuf.append("(");
                akBuf.append(share);
                akBuf.append(")");
            }
            String[] akLines = TextUtil.wrapLines(akBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < akLines.length; idx++) {
                TextRun akRun = new TextRun();
                akRun.color = 0;
                akRun.text = akLines[idx];
                akRun.kind = 1;
                akVect.addElement(akRun);
            }
            appendGroup(akVect);
        }

        byte af1Idx = findIndex((byte) 13, item.statKeys);
        if (af1Idx != -1) {
            Vector af1Vect = new Vector(1, 1);
            StringBuffer af1Buf = new StringBuffer();
            af1Buf.append(dict.get(48));
            af1Buf.append(item.statAmounts[af1Idx]);
            TextRun af1Run = new TextRun();
            af1Run.color = 969327;
            af1Run.text = af1Buf.toString();
            af1Run.kind = 1;
            af1Vect.addElement(af1Run);
            appendGroup(af1Vect);
        }

        byte af2Idx = findIndex((byte) 14, item.statKeys);
        if (af2Idx != -1) {
            Vector af2Vect = new Vector(1, 1);
            StringBuffer af2Buf = new StringBuffer();
            af2Buf.append(dict.get(49));
            af2Buf.append(item.statAmounts[af2Idx]);
            TextRun af2Run = new TextRun();
            af2Run.color = 969327;
            af2Run.text = af2Buf.toString();
            af2Run.kind = 1;
            af2Vect.addElement(af2Run);
            appendGroup(af2Vect);
        }

        byte woundIdx = findIndex((byte) 39, item.statKeys);
        if (woundIdx != -1) {
            Vector woundVect = new Vector(1, 1);
            StringBuffer woundBuf = new StringBuffer();
            woundBuf.append(dict.get(50));
            woundBuf.append(item.statAmounts[woundIdx]);
            TextRun woundRun = new TextRun();
            woundRun.color = 0;
            woundRun.text = woundBuf.toString();
            woundRun.kind = 1;
            woundVect.addElement(woundRun);
            appendGroup(woundVect);
        }

        byte critIdx = findIndex((byte) 40, item.statKeys);
        if (critIdx != -1) {
            Vector critVect = new Vector(1, 1);
            StringBuffer critBuf = new StringBuffer();
            critBuf.append(dict.get(51));
            // The amount is stored in thousandths and shown with one truncated decimal. For
            // example, 12345 prints as "12.3", and 999 prints as "0.9".
            critBuf.append(item.statAmounts[critIdx] / 1000);
            critBuf.append(".");
            critBuf.append(item.statAmounts[critIdx] % 1000 / 100);
            critBuf.append(dict.get(52));
            TextRun critRun = new TextRun();
            critRun.color = 0;
            critRun.text = critBuf.toString();
            critRun.kind = 1;
            critVect.addElement(critRun);
            appendGroup(critVect);
        }

        new Vector(1, 1);
        StringBuffer chargeBuf = new StringBuffer();
        // A maxUses of 0 means the item has no uses, so no current/max line is shown.
        if (item.maxUses != 0) {
            Vector chargeVect = new Vector(1, 1);
            chargeBuf.append(dict.get(53));
            chargeBuf.append(item.currentUses);
            chargeBuf.append("/");
            chargeBuf.append(item.maxUses);
            TextRun chargeRun = new TextRun();
            chargeRun.color = 0;
            chargeRun.text = chargeBuf.toString();
            chargeRun.kind = 1;
            chargeVect.addElement(chargeRun);
            appendGroup(chargeVect);
        }

        Vector rageVect = new Vector(1, 1);
        TextRun rageTxt = new TextRun();
        StringBuffer rageBuf = new StringBuffer();
        rageBuf.append(dict.get(54));
        rageBuf.append(item.rageCost);
        rageBuf.append(dict.get(55));
        // The cost line is always added. It turns red only when the cost is strictly greater than
        // the hero's current rage, so an equal value stays black.
        rageTxt.color = item.rageCost > Hero.instance.rage ? 0xFF0000 : 0;
        rageTxt.text = rageBuf.toString();
        rageTxt.kind = 0;
        rageVect.addElement(rageTxt);
        appendGroup(rageVect);

        byte riceIdx = findIndex((byte) 9, item.statKeys);
        if (riceIdx != -1) {
            Vector riceVect = new Vector(1, 1);
            StringBuffer riceBuf = new StringBuffer();
            riceBuf.append(dict.get(56));
            riceBuf.append(item.statAmounts[riceIdx]);
            TextRun riceRun = new TextRun();
            riceRun.color = 969327;
            riceRun.text = riceBuf.toString();
            riceRun.kind = 1;
            riceVect.addElement(riceRun);
            appendGroup(riceVect);
        }

        byte saltIdx = findIndex((byte) 11, item.statKeys);
        if (saltIdx != -1) {
            Vector saltVect = new Vector(1, 1);
            StringBuffer saltBuf = new StringBuffer();
            saltBuf.append(dict.get(57));
            saltBuf.append(item.statAmounts[saltIdx]);
            TextRun saltRun = new TextRun();
            saltRun.color = 969327;
            saltRun.text = saltBuf.toString();
            saltRun.kind = 1;
            saltVect.addElement(saltRun);
            appendGroup(saltVect);
        }

        byte faithIdx = findIndex((byte) 7, item.statKeys);
        if (faithIdx != -1) {
            Vector faithVect = new Vector(1, 1);
            StringBuffer faithBuf = new StringBuffer();
            faithBuf.append(dict.get(58));
            faithBuf.append(item.statAmounts[faithIdx]);
            TextRun faithRun = new TextRun();
            faithRun.color = 969327;
            faithRun.text = faithBuf.toString();
            faithRun.kind = 1;
            faithVect.addElement(faithRun);
            appendGroup(faithVect);
        }

        byte stat8Idx = findIndex((byte) 8, item.statKeys);
        if (stat8Idx != -1) {
            Vector stat8Vect = new Vector(1, 1);
            StringBuffer stat8Buf = new StringBuffer();
            stat8Buf.append(dict.get(59));
            stat8Buf.append(item.statAmounts[stat8Idx]);
            TextRun stat8Run = new TextRun();
            stat8Run.color = 969327;
            stat8Run.text = stat8Buf.toString();
            stat8Run.kind = 1;
            stat8Vect.addElement(stat8Run);
            appendGroup(stat8Vect);
        }

        byte stat10Idx = findIndex((byte) 10, item.statKeys);
        if (stat10Idx != -1) {
            Vector stat10Vect = new Vector(1, 1);
            StringBuffer stat10Buf = new StringBuffer();
            stat10Buf.append(dict.get(60));
            stat10Buf.append(item.statAmounts[stat10Idx]);
            TextRun stat10Run = new TextRun();
            stat10Run.color = 969327;
            stat10Run.text = stat10Buf.toString();
            stat10Run.kind = 1;
            stat10Vect.addElement(stat10Run);
            appendGroup(stat10Vect);
        }

        byte stat12Idx = findIndex((byte) 12, item.statKeys);
        if (stat12Idx != -1) {
            Vector stat12Vect = new Vector(1, 1);
            StringBuffer stat12Buf = new StringBuffer();
            stat12Buf.append(dict.get(61));
            stat12Buf.append(item.statAmounts[stat12Idx]);
            TextRun stat12Run = new TextRun();
            stat12Run.color = 969327;
            stat12Run.text = stat12Buf.toString();
            stat12Run.kind = 1;
            stat12Vect.addElement(stat12Run);
            appendGroup(stat12Vect);
        }

        byte damageBonusIdx = findIndex((byte) 15, item.statKeys);
        if (damageBonusIdx != -1) {
            Vector damageVect = new Vector(1, 1);
            StringBuffer damageBuf = new StringBuffer();
            // Unlike most stat lines, this label comes from entry 106 with an explicit "  +  "
            // separator before the amount. Entry 80 below follows the same pattern.
            damageBuf.append(new StringBuffer().append(dict.get(106)).append("  +  ").toString());
            damageBuf.append(item.statAmounts[damageBonusIdx]);
            TextRun damageRun = new TextRun();
            damageRun.color = 969327;
            damageRun.text = damageBuf.toString();
            damageRun.kind = 1;
            damageVect.addElement(damageRun);
            appendGroup(damageVect);
        }

        byte healthBonusIdx = findIndex((byte) 16, item.statKeys);
        if (healthBonusIdx != -1) {
            Vector healthVect = new Vector(1, 1);
            StringBuffer healthBuf = new StringBuffer();
            healthBuf.append(dict.get(63));
            healthBuf.append(item.statAmounts[healthBonusIdx]);
            TextRun healthRun = new TextRun();
            healthRun.color = 969327;
            healthRun.text = healthBuf.toString();
            healthRun.kind = 1;
            healthVect.addElement(healthRun);
            appendGroup(healthVect);
        }

        byte ivrtIdx = findIndex((byte) 18, item.statKeys);
        if (ivrtIdx != -1) {
            Vector ivrtVect = new Vector(1, 1);
            StringBuffer ivrtBuf = new StringBuffer();
            ivrtBuf.append(dict.get(64));
            ivrtBuf.append(item.statAmounts[ivrtIdx]);
            TextRun ivrtRun = new TextRun();
            ivrtRun.color = 969327;
            ivrtRun.text = ivrtBuf.toString();
            ivrtRun.kind = 1;
            ivrtVect.addElement(ivrtRun);
            appendGroup(ivrtVect);
        }

        byte idxIdx = findIndex((byte) 17, item.statKeys);
        if (idxIdx != -1) {
            Vector idxVect = new Vector(1, 1);
            StringBuffer idxBuf = new StringBuffer();
            idxBuf.append(new StringBuffer().append(dict.get(80)).append("  +  ").toString());
            idxBuf.append(item.statAmounts[idxIdx]);
            TextRun idxRun = new TextRun();
            idxRun.color = 969327;
            idxRun.text = idxBuf.toString();
            idxRun.kind = 1;
            idxVect.addElement(idxRun);
            appendGroup(idxVect);
        }

        // These are five penetration variants. Minimum keys 27 to 31 pair in order with maximum
        // keys 32 to 36, and all share label 65 and the same percentage slot. Each maximum must
        // exist when its minimum does.
        byte penMinIdx1 = findIndex((byte) 27, item.statKeys);
        byte penMaxIdx1 = findIndex((byte) 32, item.statKeys);
        if (penMinIdx1 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.statAmounts[penMinIdx1]);
            penBuf.append("-");
            penBuf.append(item.statAmounts[penMaxIdx1]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                // Percentage share of the average, rounded
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.statAmounts[penMinIdx1] + item.statAmounts[penMaxIdx1]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx2 = findIndex((byte) 28, item.statKeys);
        byte penMaxIdx2 = findIndex((byte) 33, item.statKeys);
        if (penMinIdx2 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.statAmounts[penMinIdx2]);
            penBuf.append("-");
            penBuf.append(item.statAmounts[penMaxIdx2]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.statAmounts[penMinIdx2] + item.statAmounts[penMaxIdx2]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx3 = findIndex((byte) 29, item.statKeys);
        byte penMaxIdx3 = findIndex((byte) 34, item.statKeys);
        if (penMinIdx3 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.statAmounts[penMinIdx3]);
            penBuf.append("-");
            penBuf.append(item.statAmounts[penMaxIdx3]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.statAmounts[penMinIdx3] + item.statAmounts[penMaxIdx3]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx4 = findIndex((byte) 30, item.statKeys);
        byte penMaxIdx4 = findIndex((byte) 35, item.statKeys);
        if (penMinIdx4 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.statAmounts[penMinIdx4]);
            penBuf.append("-");
            penBuf.append(item.statAmounts[penMaxIdx4]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.statAmounts[penMinIdx4] + item.statAmounts[penMaxIdx4]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        byte penMinIdx5 = findIndex((byte) 31, item.statKeys);
        byte penMaxIdx5 = findIndex((byte) 36, item.statKeys);
        if (penMinIdx5 != -1) {
            Vector penVect = new Vector(1, 1);
            StringBuffer penBuf = new StringBuffer();
            penBuf.append(dict.get(65));
            penBuf.append(item.statAmounts[penMinIdx5]);
            penBuf.append("-");
            penBuf.append(item.statAmounts[penMaxIdx5]);
            if (vtID != 0 && item.statValues[vtID == 1 ? 2 : 4] >= 1) {
                int share = (item.statValues[vtID == 1 ? 2 : 4] * ((item.statAmounts[penMinIdx5] + item.statAmounts[penMaxIdx5]) / 2) * 10 + 50) / 100;
                penBuf.append("(");
                penBuf.append(share);
                penBuf.append(")");
            }
            String[] penLines = TextUtil.wrapLines(penBuf.toString(), TextUtil.getInnerRightEdge());
            for (byte idx = 0; idx < penLines.length; idx++) {
                TextRun penRun = new TextRun();
                penRun.color = 0;
                penRun.text = penLines[idx];
                penRun.kind = 1;
                penVect.addElement(penRun);
            }
            appendGroup(penVect);
        }

        // Skill lines are placed after the penetration lines and before stats 81 and 82. Each
        // returned string becomes its own group.
        Vector skillLines = buildSkillLines(item.statValues, item.statKeys, item.statAmounts);
        if (skillLines != null && !skillLines.isEmpty()) {
            for (byte i = 0; i < skillLines.size(); i++) {
                Vector skillVect = new Vector(1, 1);
                TextRun skillRun = new TextRun();
                skillRun.color = 0;
                skillRun.text = (String) skillLines.elementAt(i);
                skillRun.kind = 1;
                skillVect.addElement(skillRun);
                appendGroup(skillVect);
            }
        }

        byte stat81Idx = findIndex((byte) 81, item.statKeys);
        if (stat81Idx != -1) {
            Vector stat81Vect = new Vector(1, 1);
            StringBuffer stat81Buf = new StringBuffer();
            stat81Buf.append(dict.get(66));
            stat81Buf.append(item.statAmounts[stat81Idx]);
            TextRun stat81Run = new TextRun();
            stat81Run.color = 969327;
            stat81Run.text = stat81Buf.toString();
            stat81Run.kind = 1;
            stat81Vect.addElement(stat81Run);
            appendGroup(stat81Vect);
        }

        byte stat82Idx = findIndex((byte) 82, item.statKeys);
        if (stat82Idx != -1) {
            Vector stat82Vect = new Vector(1, 1);
            StringBuffer stat82Buf = new StringBuffer();
            stat82Buf.append(dict.get(67));
            stat82Buf.append(item.statAmounts[stat82Idx]);
            TextRun stat82Run = new TextRun();
            stat82Run.color = 969327;
            stat82Run.text = stat82Buf.toString();
            stat82Run.kind = 1;
            stat82Vect.addElement(stat82Run);
            appendGroup(stat82Vect);
        }

        // Only items with code -1 get this line, which wraps the item tag between labels 68 and
        // 69. It is the counterpart of the type line at the top.
        if (item.code == -1) {
            Vector tagVect = new Vector(1, 1);
            StringBuffer tagBuf = new StringBuffer();
            tagBuf.append(dict.get(68));
            tagBuf.append(item.tag);
            tagBuf.append(dict.get(69));
            TextRun tagRun = new TextRun();
            tagRun.color = 0;
            tagRun.text = tagBuf.toString();
            tagRun.kind = 1;
            tagVect.addElement(tagRun);
            appendGroup(tagVect);
        }

        // Null and empty flavor text are both skipped. Otherwise, a blank group first separates
        // the flavor from the stats, and then all wrapped flavor lines form a single group.
        if (item.flavorText != null && !item.flavorText.equals("")) {
            Vector vect31 = new Vector(1, 1);
            TextRun txt = new TextRun();
            txt.color = 0;
            txt.text = "";
            txt.kind = 1;
            vect31.addElement(txt);
            appendGroup(vect31);
            Vector flvVector = new Vector(1, 1);
            String[] clav = TextUtil.wrapLines(item.flavorText, TextUtil.getInnerRightEdge());
            for (byte i = 0; i < clav.length; i++) {
                TextRun flvRun = new TextRun();
                flvRun.color = 4217288;
                flvRun.text = clav[i];
                flvRun.kind = 1;
                flvVector.addElement(flvRun);
            }
            appendGroup(flvVector);
        }

        // This runs after every group has been appended, so the menu table sees the complete list
        // of detail lines.
        buildItemDetails(GameData.getInstance().menuTable, item, false);
    }
}
