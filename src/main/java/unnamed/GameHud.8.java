package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud implements Layer,Drawable{
	
	StringTable dict = new StringTable("GameUIDict.bin");
   public final String none="?";
   private final String countdownSuffix=dict.getString(16);
   private final String cancelMessage=dict.getString(17);
   public byte mode;
   public byte commandCode=-1;
   public byte[] iconPosition;
   public byte phase;
   public boolean countdownFinished;
   public int countdownTargetId;
   public int countdownTotal;
   public int countdownRemaining;
   public int cameraX;
   private boolean hidden=false;
   public byte animFrame2,hitMode;
   Sprite itemPanel;
   private int scrollOffset;
   private byte codeA=38;
   private byte codeB=33;
	int lastIndex=0;
	private byte animFrame;
	public Vector[] listGroups;
	
	
	/**
	 * Resets the chest entry whose id matches, and when its group is non-zero, also resets every
	 * entry sharing that group. Group 0 resets only the matched entry, and no match changes
	 * nothing.
	 */
	public void refreshItem(int groupId){
	    short groupValue=0;
	    for(int i=0;i<GameData.getInstance().chestList.size();i++){
	      ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
	      if(ref.id==groupId){
		groupValue=ref.group;
		ref.current=ref.base;
		break;
	      }
	    }
	    if(groupValue!=0){
	      for(int i=0;i<GameData.getInstance().chestList.size();i++){
		ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
		if(ref.group==groupValue){
		  ref.current=ref.base;
		}
	      }
	    }
	 }
	
	/**
	 * Same lookup as refreshItem, but zeroes current instead of restoring base.
	 */
	public void hideItem(int groupId){
	    short groupValue=0;
	    for(int i=0;i<GameData.getInstance().chestList.size();i++){
	      ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
	      if(ref.id==groupId){
		groupValue=ref.group;
		ref.current=0;
		break;
	      }
	    }
	    if(groupValue!=0){
	      for(int i=0;i<GameData.getInstance().chestList.size();i++){
		ItemRef ref=(ItemRef)GameData.getInstance().chestList.elementAt(i);
		if(ref.group==groupValue){
		  ref.current=0;
		}
	      }
	    }
	 }
	
	
	// Inserts the entry after every queued entry whose slot is not greater than its own
	public void addEntry(SlotEntry entry){
		// A null queue drops the entry. The queue stays sorted by slot, and equal slots keep
		// arrival order: slots [1,2,2,5] plus a new 2 inserts at index 3.
		if(GameData.getInstance().messageQueue==null)
		return;
		byte insertAt=0;
		int unused=0;
		for(byte i=0;i<GameData.getInstance().messageQueue.size()
			&&((SlotEntry)GameData.getInstance().messageQueue.elementAt(i)).slot<=entry.slot;i++)
			insertAt++;
		
		// Inserting shifts later queue indices, so packetBuffer must be rebuilt by refreshSlots
		// before the apply methods use it again.
		GameData.getInstance().messageQueue.insertElementAt(entry,insertAt);
	}
	/**
	 * Only the first unit with a matching name changes. target must be non-null.
	 */
	public void setTaskEnabled(String target,boolean value) {
		Enumeration units=GameData.getInstance().npcTable.elements();
		while(units.hasMoreElements()) {
			Unit unit = (Unit)units.nextElement();
			if(target.equals(unit.name)) {
				unit.visible=value;
				break;
			}
		}
	}
    /**
     * Builds packetBuffer from the queue indices of entries in the hero's slot that are not
     * labelled with the hero's name. Each entry is then synced from the NPC of the same name.
     */
    public void refreshSlots(){
    	byte value=0;
    	// Room for four matching entries.
    	byte[] indexs=new byte[4];
    	if(GameData.getInstance().messageQueue!=null)
		for(byte b2=0;b2<GameData.getInstance().messageQueue.size();b2++)
		{
			String name=((SlotEntry)GameData.getInstance().messageQueue.elementAt(b2)).label;
			byte slot=((SlotEntry)GameData.getInstance().messageQueue.elementAt(b2)).slot;
	    	if(!name.equals(Hero.instance.name)&&slot==Hero.instance.slot){
	    		indexs[value]=b2;
	    		value++;
	    	}
		}
    	if(value!=-1){
    		GameData.getInstance().packetBuffer=new byte[value];
    		
    		for(byte b3=0;b3<value;b3++){
	        	GameData.getInstance().packetBuffer[b3]=indexs[b3];
	      	}
    		
    		for(byte b5=0;b5<GameData.getInstance().packetBuffer.length;b5++){
    			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(GameData.getInstance().packetBuffer[b5]);
    			Enumeration e=GameData.getInstance().npcTable.elements();
    			while(e.hasMoreElements()){
    				Unit npc=(Unit)e.nextElement();
    				if(npc.name.equals(slotEntry.label)){
    					// An amount of zero enables the entry.
    					if(npc.amount==0){
    						slotEntry.enabled=true;
    				}
    				else{
    					slotEntry.enabled=false;
    				}
    				slotEntry.value=npc.amount;
    				slotEntry.limit=npc.limit;
    				slotEntry.minValue=npc.minValue;
    				slotEntry.maxValue=npc.maxValue;
    			  	}
    		  	}
    		}
    	}
    	else{
    		    GameData.getInstance().packetBuffer=null;
    	}
    }


    /**
     * With a null unit or no packetBuffer this does nothing. Only the first entry matching both
     * name and the hero's slot is changed, and only a match makes the unit visible.
     */
    public void applySlot(Unit unit,int value,int newLimit){
    	if(unit!=null&&GameData.getInstance().packetBuffer!=null){
			for(byte b=0;b<GameData.getInstance().packetBuffer.length;b++){
				byte index=GameData.getInstance().packetBuffer[b];
				SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
				if(slotEntry.label.equals(unit.name)&&slotEntry.slot==Hero.instance.slot){
					if(value==0){
						slotEntry.enabled=true;
					}
					else{
						slotEntry.enabled=false;
					}
					slotEntry.value=value;
					// A newLimit of -1 keeps the stored limit, and a stored limit of -1 means no
					// cap. Value 12 with limit 10 is stored as 10.
					if(newLimit!=-1){
						slotEntry.limit=newLimit;
					}
					int limit=slotEntry.limit;
					if(limit!=-1&&slotEntry.value>limit){
						slotEntry.value=limit;
					}
					unit.visible=true;
					return;
				}
			}
			return;
    	}

	}
	/**
	 * Mirrors applySlot for the minValue/maxValue pair. A newMax of -1 keeps maxValue, and a
	 * maxValue of -1 leaves minValue unclamped.
	 */
	public void applySlotLimit(Unit unit,int minValue,int newMax)  {
		if(unit!=null&&GameData.getInstance().packetBuffer!=null)
		{
			for(byte b=0;b<GameData.getInstance().packetBuffer.length;b++)
			{
				byte index=GameData.getInstance().packetBuffer[b];
				SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
				if(slotEntry.label.equals(unit.name)&&slotEntry.slot==Hero.instance.slot)
				{
					slotEntry.minValue=minValue;
					if(newMax!=-1)
					{
						slotEntry.maxValue=newMax;
					}
					int max=slotEntry.maxValue;
					if(max!=-1&&slotEntry.minValue>max)
					{
						slotEntry.minValue=max;
					}
					unit.visible=true;
					return;
				}
			}
			return;
		}
		
	}
    /**
     * Matches by id only, with no slot check and no visibility change. packetBuffer must already
     * be built, because it is read without a null check.
     */
    public void applySlotById(int id,int value,int newLimit){
		byte b=0;
		while(b<GameData.getInstance().packetBuffer.length){
			byte index=GameData.getInstance().packetBuffer[b];
			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
			if(slotEntry.id!=id){
				b++;
				continue;
			}
			if(value==0){
				slotEntry.enabled=true;
			}
			else{
				slotEntry.enabled=false;
			}
			slotEntry.value=value;
			if(newLimit!=-1){
				slotEntry.limit=newLimit;
			}
			int limit=slotEntry.limit;
			if(limit!=-1&&slotEntry.value>limit){
				slotEntry.value=limit;
			}
			break;
		}

	}

	/**
	 * Id-matched counterpart of applySlotLimit, with the same packetBuffer precondition.
	 */
	public void applyLimitById(int id,int minValue,int newMax){
		byte b=0;
		while(b<GameData.getInstance().packetBuffer.length){
			byte index=GameData.getInstance().packetBuffer[b];
			SlotEntry slotEntry=(SlotEntry)GameData.getInstance().messageQueue.elementAt(index);
			if(slotEntry.id!=id){
				b++;
				continue;
			}
			slotEntry.minValue=minValue;
			if(newMax!=-1){
				slotEntry.maxValue=newMax;
			}
			int max=slotEntry.maxValue;
			if(max!=-1&&slotEntry.minValue>max){
				slotEntry.minValue=max;
			}
			break;
		}
	}
	public void checkLowHealth()  {
		Enumeration e=GameData.getInstance().stateTable.elements();
		while(e.hasMoreElements()){
			ItemData state=(ItemData)e.nextElement();
			// Integer percentage, so every state needs max above zero. 30 of 150 gives 20 and
			// triggers. Any one state at or under 20% adds state 0, otherwise state 0 is removed.
			if(state.current*100/state.max<=20){
				addActiveState((short)0);
				return;
			}
		}
		removeActiveState((short)0);
	}



	
	/**
	 * Runs only in mode 0. The checks run in this order and the first that holds decides. Phase 5
	 * with an unready camera leaves the previous setting untouched.
	 */
	public void updateAutoTarget() {
		if(mode==0){
		if(GameData.getInstance().totalCount<0){
			if(!Hero.instance.autoTarget)
				setTriple(iconPosition[0],100,3);
			else
				setTriple(iconPosition[0],1,3);

		}
		else if(GameData.getInstance().phaseIndex==1){
			if(GameData.getInstance().mainMenu.hasItems){
				if(GameData.getInstance().mainMenu.hasSelection&&GameData.getInstance().mainMenu.ready){
					if(GameData.getInstance().mainMenu.locked==false)
						setTriple(0,17,2);
					else
						setTriple(0,7,2);
				}
				else
					setTriple(0,100,2);
				
			}
			else setTriple(0,7,2);
		}
		else if(GameData.getInstance().phaseIndex==4){

				if(GameData.getInstance().gameCursor.active)
					setTriple(0,14,2);
				else
					setTriple(0,100,2);
				
		}
		else if(GameData.getInstance().phaseIndex==5){
			if(GameData.getInstance().camera.ready){
				if(GameData.getInstance().camera.mode==0)
					setTriple(0,4,2);
				else setTriple(0,14,2);
			}
		}
		else if(!GameData.getInstance().dialogState.hidden){
			if(GameData.getInstance().phaseIndex==3){
				setTriple(0,100,2);
			}
			else if(GameData.getInstance().dialogState.vipLevel==Hero.instance.vipLevel){
				setTriple(0,4,2);
			}else setTriple(0,100,2);
		}
		else if(Hero.instance.actionTimer>0&&Hero.instance.inCombat){
			setTriple(0,100,2);
		}
		else if(GameData.getInstance().dialogState.state==5){
			setTriple(0,100,2);
		}else setTriple(0,5,2);
		}
	}

	/**
	 * Non-hero units get status 2. If the unit's id equals totalCount, the hero's map state is
	 * reset as well. The hero itself gets status 1 and its own rank, level and bonus.
	 */
	public void markSlotUsable(Unit unit){
		unit.status=2;
		if(unit.id!=Hero.instance.id)
		{
			if(GameData.getInstance().totalCount==unit.id){
				Hero.instance.resetMapState();
			}
		}
		else
		{
			unit.status=1;
			unit.rank=1;
			unit.level=0;
			unit.bonus=1;
		}

	}
	/**
	 * Only non-hero units change status. The hero keeps its status and gets different rank, level
	 * and bonus values.
	 */
	public void markSlotUnusable(Unit unit)  {
		if(unit.id!=Hero.instance.id)
		{
			unit.status=0;
		}
		else
		{
			unit.rank=2;
			unit.level=3;
			unit.bonus=-1;
		}
	}

    // Returns the buff/debuff cell under the pointer: 0-19 for the hero's rows, 20-39 for the target's
    public byte findHoveredIndex()  {
		byte hovered=-1;
		if(Hero.instance.buffs!=null&&GameCanvas.getInstance().consumeTap(GameData.playerSpeed+lastIndex,GameData.enemySpeed,72,9)
		||((Hero)Hero.instance).debuffs!=null&&GameCanvas.getInstance().consumeTap(GameData.playerSpeed+lastIndex,GameData.enemySpeed+9,72,9))
		{
			int offset=GameCanvas.getInstance().tapX-GameData.playerSpeed-lastIndex;
			int row=GameCanvas.getInstance().tapY-GameData.enemySpeed;
			// Cells are 9 px square and indexed 10 per row. A tap 20 px right and 10 px down gives
			// 2 + 1*10 = 12.
			hovered=(byte)(offset/9+row/9*10);
			if(isSlotValid(hovered)){
				commandCode=hovered;
			}
			else
			{
				hovered=-1;
			}
		}
		// This check runs after the hero's, so a hit on the target's strip overrides the hero's
		// result. commandCode changes only for a valid cell.
		if(GameData.getInstance().dialogState!=null&&(GameData.getInstance().dialogState.buffs!=null&&GameCanvas.getInstance().consumeTap(GameData.maxHealth-72,GameData.maxMana,72,9)
		||((Monster)GameData.getInstance().dialogState).debuffs!=null&&GameCanvas.getInstance().consumeTap(GameData.maxHealth-72,GameData.maxMana+9,72,9))){
			// Measured leftward from the strip's right edge, so target cells count from the right.
			int offset=GameData.maxHealth-GameCanvas.getInstance().tapX;
			int row=GameCanvas.getInstance().tapY-GameData.maxMana;
			hovered=(byte)(offset/9+row/9*10+20);
			if(isSlotValid(hovered)){
				commandCode=hovered;
			}
			else{
				hovered=-1;
			}
	    }
		return hovered;
	}

public	void startTimer(int targetId,byte offsetSeconds,byte seconds,short total)
	{
		// Nothing starts unless the target exists in npcTable. Times are kept in milliseconds, so
		// 5 seconds becomes 5000, and the message shows 5 followed by the suffix.
		if(GameData.getInstance().npcTable!=null&&(Unit)GameData.getInstance().npcTable.get(new Integer(targetId))!=null){
			countdownTargetId=targetId;
			countdownFinished=false;
			countdownTotal=total*1000;
			countdownRemaining=seconds*1000;
			cameraX =offsetSeconds*1000;
			GameCanvas.getInstance().enqueueMessage((countdownRemaining/1000)+countdownSuffix);
		}
	}
public	void stopTimer(boolean showMessage){
		countdownFinished=false;
		countdownTotal=0;
		if(showMessage)
		{
			GameCanvas.getInstance().enqueueMessage(cancelMessage);
		}
		if(GameData.getInstance().npcTable!=null){
			Unit unit=(Unit)GameData.getInstance().npcTable.get(new Integer(countdownTargetId));

			if(unit!=null){
				unit.hidden=false;
				// Only when the target is the unit totalCount names does the hero move to
				// dialogState.
				if(countdownTargetId==GameData.getInstance().totalCount)
					Hero.instance.moveToMonster(GameData.getInstance().dialogState);
			}
		}
		// Reset last, because the lookup above still needs the old target id.
		countdownTargetId=-1;
	}

	public void advanceAnim()
	{
		// Cycles through 13 frames, 0 to 12.
		animFrame++;
		if(animFrame>12)
			animFrame=0;
	}

	public void drawFrame(Graphics graphics1,int i,int j)
	{
		GameData.getInstance().fontSprite.draw(graphics1,0,0,i,j);
	}

	public void drawNumber(Graphics graphics,int value,int x,int y)
	{
		StringBuffer strValue=new StringBuffer(Integer.toString(value));
		int imgWidth=-1;
		for(int i=0;i<strValue.length();i++){
			// Only non-negative values map onto the digit strip. Each digit is drawn in its own
			// try, so a failed draw skips just that digit.
			int digit=strValue.charAt(i)-'0';
				try{
					// Glyphs are 5 px wide in the strip and placed 7 px apart on screen.
					DrawUtil.drawRegion(GameData.getInstance().backgroundImage,x+i*7,y,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
				}catch(Exception ignore){}
		}

	}

	/**
	 * Values of zero or more draw from frameImage and negative values from buttonImage, each with
	 * a leading cell taken from x 60 or 55. Digits then start one cell in, so -42 puts "4" at j+7
	 * and "2" at j+14.
	 */
	public void drawSignedNumber(Graphics graphics1,int i,int j,int k)
	{
		boolean flag=true;
		if(i<0)
		{
			i=-i;
			flag=false;
		}
		
		StringBuffer strValue=new StringBuffer(Integer.toString(i));
		int imgWidth=-1;
		if(flag)
		{
			if(GameData.getInstance().frameImage!=null)
			{
				DrawUtil.drawRegion(GameData.getInstance().frameImage,j,k,60,0,5,8,0,Graphics.TOP|Graphics.LEFT);
			}
		}
		else
		if(GameData.getInstance().buttonImage!=null)
		{
			DrawUtil.drawRegion(GameData.getInstance().buttonImage,j,k,55,0,5,8,0,Graphics.TOP|Graphics.LEFT);
		}
		for(int l=0;l<strValue.length();l++)
		{
			int digit=strValue.charAt(l)-'0';
			try
			{
				if(flag)
				{
					if(GameData.getInstance().frameImage!=null)
					{
						DrawUtil.drawRegion(GameData.getInstance().frameImage,j+(l+1)*7,k,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
					}
				}
				else
				if(GameData.getInstance().buttonImage!=null)
				{
						DrawUtil.drawRegion(GameData.getInstance().buttonImage,j+(l+1)*7,k,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
				}
			}
			catch(Exception ignore)
			{}
		}

	}

	/**
	 * No try here, so a digit outside the strip is not caught.
	 */
	public void drawPlainNumber(Graphics graphics,int value,int x,int y)
	{
		StringBuffer strValue=new StringBuffer(Integer.toString(value));
		int imgWidth=-1;
		for(int i=0;i<strValue.length();i++)
		{
			int digit=strValue.charAt(i)-'0';
			DrawUtil.drawRegion(GameData.getInstance().iconImage,x+i*7,y,digit*5,0,5,8,0,Graphics.TOP|Graphics.LEFT);
		}

	}

	public void drawCenteredImage(Graphics graphics1,Image image,short x,short y,byte criteria)
	{
		if(image!=null)
		{
			// Centres the image vertically within one font line.
			DrawUtil.drawImage(image,x,(short)(y+(GameConfig.fontHeight-image.getHeight())/2),criteria);
		}
	}

	public void drawPanel(Graphics graphics,int value,int x,int y,int width,int height,boolean isSelected){
			int imgIndex=0;
			int selectPadding=19;
			short xi;
			// A selected panel shifts 19 px right and narrows by the same amount. The frame is
			// drawn in the freed space.
			if(isSelected){
				xi=(short)(x+selectPadding);
				width-=selectPadding;
			}
			else{
				xi=(short)x;
			}
	        // Bevel: the outer top-left edge, then the inner top-left, the inner bottom-right and
	        // the outer bottom-right.
	        graphics.setColor(11440201);
	        graphics.fillRect(xi, y, width, height);
	        graphics.setColor(8740692);
	        graphics.drawLine(xi, y, xi + width - 1, y);
	        graphics.drawLine(xi, y, xi, y + height - 1);
	        graphics.setColor(6298376);
	        graphics.drawLine(xi + 1, y + 1, xi + 1 + width - 2, y + 1);
	        graphics.drawLine(xi + 1, y + 2, xi + 1, y + height - 2);
	        graphics.setColor(11967068);
	        graphics.drawLine(xi + width - 2, y + 1, xi + width - 2,y + 1 + height - 2);
	        graphics.drawLine(xi + 1, y + height - 2, xi + 1 + width - 2, y + height - 2);
	        graphics.setColor(16777164);
	        graphics.drawLine(xi, y + height - 1, xi + width - 1, y + height - 1);
	        graphics.drawLine(xi + width - 1, y, xi + width - 1, y + height - 1);
	        // A negative value draws no number.
	        if(value>=0)
	          	drawNumber(graphics,value,(short)(xi+4),y+4);
	        if(isSelected)
	          	drawFrame(graphics,xi-selectPadding,y+7);
	}
	public void drawEntry(Graphics graphics,SlotEntry entry,short x,short y,byte anchor)
	{
		int nameColor=0;
		int shadowColor=0;
		if(entry.highlighted){
			nameColor=entry.selected?1268117:13898001;
			shadowColor=16777215;
		}
		else{
			nameColor=GameConfig.colorPalette[0];
		}
		if(GameCanvas.getInstance().mapLayer!=null){
			ActionController.getInstance().textOffset=GameCanvas.getInstance().barVisible?(int)ScrollableText.trackWidth:0;
			String txt=ActionController.getInstance().formatEntry(entry);
			// The kind label ends 21 px short of the right edge, measured from the formatted
			// entry's width. It moves further left by textOffset while the bar is visible.
			short kindX=(short)(GameConfig.minX-GameConfig.defaultFont.stringWidth(txt)-18-3);
			int kindColor;
			if(entry.kind==3)
			{
				kindColor=entry.highlighted?12912648:GameConfig.colorPalette[0];
			}
			else
			if(entry.kind==2)
			{
				kindColor=entry.highlighted?15621517:GameConfig.colorPalette[0];
			}
			else
			{
				kindColor=entry.highlighted?0:GameConfig.colorPalette[0];
			}
			graphics.setColor(kindColor);
			graphics.drawString(entry.label,x,y,Graphics.TOP|Graphics.LEFT);
			if(entry.kind==1){
				graphics.drawString(dict.getString(32),kindX-ActionController.getInstance().textOffset,y,Graphics.TOP|Graphics.LEFT);
			}
			else if(entry.kind==2){
				graphics.drawString(dict.getString(33),kindX-ActionController.getInstance().textOffset,y,Graphics.TOP|Graphics.LEFT);
			}
			else if(entry.kind==3){
				graphics.drawString(dict.getString(34),kindX-ActionController.getInstance().textOffset,y,Graphics.TOP|Graphics.LEFT);
			}
		}
		else{
				// Without a map layer, entries use the panel layout offset by codeA and codeB.
				drawLabel(graphics,entry.label,(short)(x+codeA),(short)(y+codeB/2+4),entry.value,entry.limit,entry.enabled);
				itemPanel.draw(graphics, 0,0,0,y);
				drawLeftBadge(graphics,entry.value,entry.limit,0,y);
				drawRightBadge(graphics,entry.minValue,entry.maxValue,0,y);
				int iconY=y+(codeB>>1)-4;
				GameData.getInstance().dialogSprite.draw(graphics,entry.iconIndex,0,19,iconY);
				if(entry.highlighted){
		        	  int countX=x+18-Integer.toString(entry.count).length()*4;
		        	  drawStars(graphics,entry.count,countX+4,y+codeB-9);
		        }
			}

	}
	private void drawLabel(Graphics graphics1,String label,short xi,short yi,int entrySelected,int entryFont,boolean drawGlass){
		int color=16777215;
		if(drawGlass){
			color=16711680;
		}
		TextUtil.drawShadowText(graphics1,label,xi,yi-16,color,0,Graphics.TOP|Graphics.LEFT);
	}

	   
	    public void drawStars(Graphics graphics,byte stars,int x,int y){
	        int starX=0;
	        if(stars==3)
	        {
	        	int frame=0;
	        }
	        else if(stars==2)
	        {
	        	int frame=1;
	        }
	        else
	        {
	        	int frame=2;
	        }
	    }


public void drawLines(Graphics graphics,String[] content,int textAlign,int y,byte scope)  {
	if(content==null){
	  return;
	}
	graphics.setColor(0);
	for(byte i=0;i<content.length;i++){
		graphics.drawString(content[i],textAlign,y+i*GameConfig.fontHeight,scope);
	}
}


public void drawTitleBar(Graphics graphics,String prefix,String activeTab,int tabColor,String countdownMessage)  {
	   short y=(short)(GameConfig.minY-(GameConfig.fontHeight*2+GameConfig.screenCode+31));
	   Overlay.getInstance().setColor(13866046);
if(prefix!=null&&!prefix.equals("")){
	TextUtil.drawShadowText(graphics,prefix,GameConfig.minX/2,7,GameConfig.colorTable[1],GameConfig.colorTable[0],Graphics.TOP|Graphics.HCENTER);
}
graphics.setColor(tabColor);
graphics.drawString(activeTab,GameConfig.minX/2,GameConfig.fontHeight+GameConfig.screenCode+8,Graphics.TOP|Graphics.HCENTER);
if(countdownMessage!=null&&!countdownMessage.equals("")){
		// Places the countdown right of the centred tab. With minX 240, width 60 and padding 4 it
		// starts at 152.
		short topX=(short)((GameConfig.minX+GameConfig.defaultFont.stringWidth(activeTab)+GameConfig.textPadding)/2);
          graphics.setColor(0);
          graphics.drawString(countdownMessage,topX,GameConfig.fontHeight+GameConfig.screenCode+8, Graphics.LEFT|Graphics.TOP);
}
}
	public void loadItem(Hashtable map,int index){
		// Cleared first so groups from the previous item are not kept.
		listGroups=null;
		GameData.getInstance().isLoaded=true;
		// ActionController may be absent, and the details are still added.
		if(ActionController.getInstance()!=null){
			ActionController.getInstance().loadItem(map,index);
		}
		addItemDetails((ItemData)map.get(new Integer(index)));
	}
	public void loadEntry( ItemData dw)
	{
		listGroups=null;
		GameData.getInstance().isLoaded=true;
		addItemDetails(dw);
	}
	
	private void appendGroup(Vector group){
		listGroups=appendVector(listGroups,group);
	}
	/**
	 * Each call copies into an array one longer. A null array yields a single-element array.
	 */
	public Vector[] appendVector(Vector[] vectors,Vector entry) {
		Vector[] result;
		if(vectors==null){
			result=new Vector[1];
			result[0]=entry;
		}
		else{
			Vector[] arrayA=vectors;
			result=new Vector[arrayA.length+1];
			System.arraycopy(arrayA, 0, result, 0, arrayA.length);
			result[arrayA.length]=entry;
		}
		return result;
	}
	}
