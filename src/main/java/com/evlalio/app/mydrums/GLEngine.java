/*
 * Keeps a list of textured 2D images drawn with OpenGL ES 1.x, uploads their bitmaps from raw
 * resources, animates their frames, hit-tests touches against them, and draws text through label
 * helpers. Init must run first: it stores the Context, the coordinate space and the GL handle, and
 * it sets the GL state that the overloads without a GL argument reuse. NomiImmagini maps each
 * registered name to a bitmap resource name and to the texture id it was uploaded to, and Images
 * holds each image's state. Loading fills both lists, Animate advances frames and records each
 * image's last position and size, and ontouch/onmove test touch points against those recorded
 * rectangles. Positions use a Larghezza by Altezza space whose y grows downward from the top edge,
 * and they are mapped to GL coordinates at draw time.
 */
package com.evlalio.app.mydrums;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLEngine {
/**
 * Each entry is {registered name, bitmap resource name, texture id as text}; several entries share
 * one texture id when they name the same bitmap.
 */
public ArrayList<String[]> NomiImmagini=new ArrayList<String[]>();
/**
 * ontouch and onmove scan this list from the end, so later entries are hit-tested before earlier
 * ones.
 */
public ArrayList<Image2D>  Images=new  ArrayList<Image2D>();
public ArrayList<LabelEngine>  Labels=new  ArrayList<LabelEngine>();
public  ArrayList<LabelMaker> FontLabels=new ArrayList<LabelMaker>();
private Context mContext;
    public  Typeface mFace ;
    private java.nio.ByteBuffer diagIndices;
    private Paint mLabelPaint;
    /**
     * Altezza and Larghezza are the height and width of the space that positions and sizes are
     * given in; Init overwrites these defaults.
     */
    public float Altezza=320f;
    public float Larghezza=240f;
/**
 * ratio scales the bar thickness in DrawSquare.
 */
public float ratio=1f;
 /**
  * This is the last texture id handed out by AddImage; starting at -1 makes the first upload use
  * id 0, the next one 1, and so on.
  */
 public int ImagesOpenglSize=-1;
 public BitmapFactory.Options options;
 PackageManager manager;
 String packagename = "";
    /**
     * GL handle kept by GLInit for the overloads that take no GL argument.
     */
    GL10 GL;
public GLEngine() {
	
}
/**
 * Registers ImageName and uploads the bitmap, unless the same bitmap resource is already
 * registered; in that case the new entry just reuses that texture id. New ids come from the
 * running counter and are bound directly with linear filtering. The bitmap is freed right after
 * upload because texImage2D has copied its pixels.
 */
public void AddImage(javax.microedition.khronos.opengles.GL10 gl,String ImageName,String ImageBitmap)
{	int check=CheckIfImageExist(ImageBitmap);
	 String[] nomi=new String[3];
	 nomi[0]=ImageName;
	 nomi[1]=ImageBitmap;	 
	if (check!=-1)
	{
	nomi[2]=String.valueOf(check);
	NomiImmagini.add(nomi);
	}
	else	
	{
		ImagesOpenglSize++;
		nomi[2]=String.valueOf(ImagesOpenglSize);
		NomiImmagini.add(nomi);
		// The bitmap is looked up by name among the raw resources of the package found in Init.
		int resourceId=mContext.getResources().getIdentifier(ImageBitmap, "raw", packagename);		
		InputStream is = mContext.getResources().openRawResource(resourceId);
		Bitmap	bitmap = BitmapFactory.decodeStream(is,null,options);		
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ImagesOpenglSize);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);         
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		 bitmap.recycle();
		 }		
}

/**
 * Returns true when the touched pixel is fully transparent, meaning the touch should fall through.
 * While not animating it uses the base picture, or the current frame when there is no base; while
 * animating it uses the current frame. It loads that picture's smaller copy with a "mini" suffix
 * and scales the touch into it: a 50-pixel-wide copy of a 200-wide image gives ratiox 0.25, so a
 * touch at x 100 reads pixel 25. If CheckAlpha is off or no picture is found, it returns false,
 * which counts the touch as a hit.
 */
public boolean GetAlpha(String soggetto,float xpos,float ypos)
{	int Pixel=0;
	boolean trasparente=false;
	String Nome="";
	boolean exit=false;
	Image2D oggetto= new Image2D();
	int i;
	for(i=0;i<Images.size();i++){
		if(Images.get(i).Nome==soggetto)
		{
		oggetto=Images.get(i);
		i=Images.size();
		}
	}
	
	if (oggetto.Animate==false)
	{
		if (oggetto.FrameBase.equals("")){
		if (oggetto.Immagini.size()>0)
		{
			
		if (oggetto.Immagini.get(oggetto.FrameCount).equals("")) {exit=true;}
		Nome= oggetto.Immagini.get( oggetto.FrameCount);				
		}
		else
		{exit=true;}
		}
		else
		{
	Nome= oggetto.FrameBase;
		}	
	
	}
	else
	{		
		if (oggetto.Immagini.size()>0)
		{
			
		if (oggetto.Immagini.get(oggetto.FrameCount).equals("")) {exit=true;}
			Nome= oggetto.Immagini.get( oggetto.FrameCount);				
		}
		else
		{exit=true;}
	}
		
	if (oggetto.CheckAlpha & !exit & !Nome.equals("") ){
		
	 int resourceId=mContext.getResources().getIdentifier(Nome+"mini", "raw", packagename);		
	 InputStream is = mContext.getResources().openRawResource(resourceId);
	 Bitmap	bitmap = BitmapFactory.decodeStream(is,null,options);
		float ratiox=bitmap.getWidth()/oggetto.width ;
 	   float ratioy =bitmap.getHeight()/oggetto.height ;
 	   int localx = (int) (xpos*ratiox);
	   int localy = (int) (ypos*ratioy);		
	 Pixel= bitmap.getPixel(localx,localy);
	 bitmap.recycle();
	// Alpha is the top byte of the ARGB pixel.
	int Alpha = (Pixel >> 24) & 0xFF;		
	if (Alpha==0){trasparente=true;}
	//Solo se il pixel è totalmente trasparente indica miss
	}
	return trasparente;
}
/**
 * Sets source-alpha-over-destination blending and edge-clamped textures, and keeps gl in GL for
 * later calls.
 */
public  void GLInit(GL10 gl)
{
		//Enable Texture Mapping
    gl.glEnable(GL10.GL_TEXTURE_2D);	
   gl.glShadeModel(GL10.GL_SMOOTH);								//Enables Smooth Shading
   gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);	//Really Nice Perspective Calculations
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);                
    gl.glEnable(GL10.GL_BLEND);
 // Setup the texture
   	gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    //Clamp the texture
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
    GL=gl;
	
}
/**
 * Hides every image; hidden images are skipped by ontouch and onmove until Animate or
 * SetVisibility shows them again.
 */
public void ClearImagesVisibility()
{	int i;
	for(i=Images.size()-1;i>-1;i--){
		Images.get(i).Visible=false;
 	}
}

/**
 * Returns the name of the topmost visible, opaque image hit by a down or up of any pointer. It
 * returns "NULL" when nothing is hit or when the event is of another kind, such as a move.
 */
public  String ontouch(MotionEvent event) {
	int action=event.getAction();
	final int actionCode=action & MotionEvent.ACTION_MASK;
	
	// PointerID holds the pointer index plus one; it stays 1 for primary DOWN/UP events, which
	// read the first pointer.
	int PointerID = 1;
	String NomeOggetto="NULL";	
	if (
	actionCode==MotionEvent.ACTION_DOWN |
	actionCode==MotionEvent.ACTION_UP |
	actionCode==MotionEvent.ACTION_POINTER_DOWN |
	actionCode==MotionEvent.ACTION_POINTER_UP)
	{	if
		(
				actionCode==MotionEvent.ACTION_POINTER_DOWN |
				actionCode==MotionEvent.ACTION_POINTER_UP
		
		)
		{
		// Shifting the action right by ACTION_POINTER_ID_SHIFT leaves the index of the pointer
		// that went down or up; for a second finger that index is 1, so PointerID becomes 2.
		PointerID=(action >> MotionEvent.ACTION_POINTER_ID_SHIFT)+1;
		}
		
		float left;
		float right;
		float bottom;
		float top;
		
		int x;
		int y;
		if
		(
				actionCode==MotionEvent.ACTION_DOWN |
				actionCode==MotionEvent.ACTION_UP
		)
		{		
			x = (int) event.getX(); 
			y = (int) event.getY(); 
		}
		else
		{
			 x = (int) event.getX(PointerID-1); 
			 y = (int) event.getY(PointerID-1);
		}
		
		
		int i;
		// The walk goes from the last image back, so later images win over earlier ones that
		// overlap them.
		for(i=Images.size()-1;i>-1;i--){			
			left=Images.get(i).xpos;
			right=Images.get(i).xpos+Images.get(i).width;
			top=Images.get(i).ypos;		
			bottom=Images.get(i).ypos+Images.get(i).height;
			/*Controllare i click su i vari oggetti allʼinterno della lista in ordine invertito scalando transparency  e passare da
			sotto a sopra*/
			NomeOggetto="NULL";				
			
			if(Images.get(i).Visible==true){
				// Edges are exclusive: a point exactly on a border is not a hit.
				if (x<right & x>left & y<bottom & y>top)
				{
					float currx =x-left;
					float curry =y-top;
					// The local point is stored even if the pixel turns out transparent, so
					// GetTouchXY reports the last touch inside the box.
					Images.get(i).touchx=currx;
					Images.get(i).touchy=curry;					
										
						NomeOggetto=Images.get(i).Nome;														
				boolean trasparente;	
				// Non-touchable images count as transparent, so touches pass through them to the
				// images below.
				if (Images.get(i).Touchable)
					{trasparente=GetAlpha(NomeOggetto,currx,curry);
					 }
				else{trasparente=true;}
								
				// The first opaque hit ends the search; a transparent one lets the loop go on to
				// earlier images.
				if (!trasparente){return NomeOggetto;}
				
				}
			}
		}	
	
	return 	"NULL";	
}
	return 	NomeOggetto;	
}
/**
 * For every pointer that is down, stores at that pointer's index the name of the image under it.
 * The search stops at the first opaque hit, but if nothing opaque is found the entry keeps the
 * last transparent image checked. Pointers over no visible image leave null.
 */
public  String[] onmove(MotionEvent event) {

	String NomeOggetto;	
	
	int x ;
	int y ;
	float left;
	float right;
	float bottom;
	float top;
	 String[] Oggetti=new  String[event.getPointerCount()];
	for (int PointerID = 0; PointerID < event.getPointerCount(); PointerID++){
	     x = (int) event.getX(PointerID); 
	     y = (int) event.getY(PointerID);
		for(int i=Images.size()-1;i>-1;i--){
			left=Images.get(i).xpos;
			right=Images.get(i).xpos+Images.get(i).width;
			top=Images.get(i).ypos;		
			bottom=Images.get(i).ypos+Images.get(i).height;
			
			/*Controllare i click su i vari oggetti allʼinterno della lista in ordine invertito scalando transparency  e passare da
			sotto a sopra*/
			if(Images.get(i).Visible==true){
				if (x<right & x>left & y<bottom & y>top)
				{
					float currx =x-left;
					float curry =y-top;
					NomeOggetto=Images.get(i).Nome;
					Images.get(i).touchx=currx;
					Images.get(i).touchy=curry;

					Oggetti[PointerID]=NomeOggetto;
					boolean trasparente;
					if (Images.get(i).Touchable)
					{trasparente=GetAlpha(NomeOggetto,currx,curry);}
				else{trasparente=true;}
				// Setting i to -1 ends the inner loop and keeps this opaque image's name.
				if (!trasparente){i=-1;}
				}
			}
		}
	}
	return Oggetti;
	
}
/**
 * Draws two bars from point (Tx, Ty) with texture 0: a horizontal one, width long and ratio*5
 * thick, and a vertical one, ratio*10 thick and height long. It reuses the vertex and texture
 * pointers left by the last Animate call and the vertex count of the first image, so an image must
 * already have been loaded and drawn.
 */
public void DrawSquare(GL10 gl,float width, float height, float Tx, float Ty)
{
gl.glPushMatrix();	
gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
gl.glScalef(width/Larghezza, ratio*5f/Altezza,0f);		
// Translation runs in the scaled space, so the centre in GL units is divided by the scale. With
// Larghezza 240, width 60 and Tx 0: (0-120+30)/120 = -0.75, and dividing by 0.25 gives -3, which
// after scaling lands at -0.75, the centre of pixels 0 to 60.
float posx=(Tx+(-Larghezza/2f+(width/2f)))/(Larghezza/2f)/(width/Larghezza);
// Altezza-Ty-thickness flips y, because screen y grows downward while GL y grows upward.
float posy=(-Altezza/2f+(ratio*5f/2f)+(Altezza-Ty-(ratio*5f)))/(Altezza/2f)/(ratio*5f/Altezza);		
gl.glTranslatef(posx,posy,0f);
	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, Images.get(0).vertices.length / 3);
	
	gl.glPopMatrix();
	gl.glPushMatrix();	
	gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	gl.glScalef(ratio*10f/Larghezza, height/Altezza,0f);		
	float posx2=(Tx+(-Larghezza/2f+(ratio*10f/2f)))/(Larghezza/2f)/(ratio*10f/Larghezza);
	float posy2=(-Altezza/2f+(height/2f)+(Altezza-Ty-(height)))/(Altezza/2f)/(height/Altezza);		
	gl.glTranslatef(posx2,posy2,0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, Images.get(0).vertices.length / 3);
			
	gl.glPopMatrix();
}
/**
 * Acts on the first image with this name; unknown names change nothing, as in the setters below.
 */
public void SetHideOnFinish(String soggetto,boolean hide)
{Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			oggetto.HideOnFinish=hide;
		break;
		}
	}
}
public void SetVisibility(String soggetto,boolean visible)
{Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			oggetto.Visible=visible;
		break;
		}
	}
}
/**
 * Returns false for names not in Images.
 */
public boolean GetVisibility(String soggetto)
{ boolean Visibile =false;
	Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			Visibile =oggetto.Visible;
		break;
		}
	}
	return Visibile ;
}
public boolean GetAnimate(String soggetto)
{ boolean Animato =false;
	Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			Animato =oggetto.Animate;
		break;
		}
	}
	return Animato ;
}
/**
 * Returns {touchx, touchy, width, height} for the first image with this name: the local point of
 * the last touch inside it and the size from its last Animate call. An unknown name gives all
 * zeros.
 */
public float[] GetTouchXY(String soggetto)
{	Image2D oggetto= new Image2D();
float[] valori=new float[4];	

for(int i=0;i<Images.size();i++)
{
if(Images.get(i).Nome.equals(soggetto))
	{oggetto=Images.get(i);
	valori[0] =oggetto.touchx;
	valori[1] =oggetto.touchy;
	valori[2] =oggetto.width;
	valori[3] =oggetto.height;
	break;
	}
}
return valori;
}
/**
 * repeat counts the extra passes a non-looping animation plays; repeat 0 plays once.
 */
public void SetRepeat(String soggetto,int number)
{ Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			oggetto.repeat =number;
		break;
		}
	}
}
public void SetAnimate(String soggetto,boolean animate)
{ Image2D oggetto= new Image2D();
	for(int i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			oggetto.Animate =animate;
		break;
		}
	}
}
/**
 * Touchable decides whether the touch tests read pixel alpha or let touches pass through.
 */
public void SetTouchable(String soggetto,boolean touchable)
{ Image2D oggetto= new Image2D();
for(int i=0;i<Images.size();i++){
	if(Images.get(i).Nome.equals(soggetto)){
		oggetto=Images.get(i);
		oggetto.Touchable =touchable;
	break;
	}
}
}

/**
 * Draws one frame of the named image at (x, y) and advances its animation on a timer. It also
 * stores the position, size and loop flag that the touch tests use. With Base true the image rests
 * on its FrameBase picture while not animating; with Base false its frames cycle on every step.
 */
public void Animate(GL10 gl,String soggetto, boolean Base,float width,float height,float rotazione,float x,float y,boolean flipH,boolean flipV,long fps,boolean loop)
{	long newtime=System.currentTimeMillis();
String Nome="";
int i;
int valore=0;
	Image2D oggetto=new Image2D();
	int frames=1;
	
	// With no match, a fresh Image2D stays in oggetto, so nothing is stored for an unknown name.
	for(i=0;i<Images.size();i++){
		if(Images.get(i).Nome.equals(soggetto)){
			oggetto=Images.get(i);
			frames=Images.get(i).frames;
			
			i=Images.size();
		}
	}
boolean exit=false;
	// Each call makes the image visible, so a HideOnFinish hide lasts only until the next Animate
	// call for it.
	oggetto.Visible=true;
if (oggetto.Visible) {
	oggetto.xpos=x;
	oggetto.ypos=y;
	oggetto.height=height;
	oggetto.width=width;
	oggetto.loop=loop;
	
	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, oggetto.vertexBuffer);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, oggetto.textureBuffer); 
   
	// Frame time in milliseconds: fps 10 gives a step of 100, and a frame advances once more than
	// 100 ms have passed since the last one. fps 0 throws ArithmeticException.
	long step=1000/fps;
	
		 	if ((newtime-oggetto.oldtime)>step)
		 	{
		 		oggetto.oldtime=newtime;
		 	// Frames advance when they cycle freely or an animation is running; a resting Base
		 	// image instead keeps FrameCount at 0, so the next start begins on the first frame.
		 	if((!Base)|(oggetto.Animate))
		 	{	
		 	oggetto.FrameCount++;		 	 	
		 		if (oggetto.FrameCount>=frames)
		 		{	
		 		oggetto.FrameCount=0;
		 		oggetto.Animate =false;
		 		// Without loop, each wrap uses one repeat. With repeat 1, the frames play, repeat
		 		// drops to 0 and they play again; then repeat drops below 0, the animation stops,
		 		// and the image is hidden if HideOnFinish is set.
		 		if (!oggetto.loop){
		 		oggetto.repeat--;
		 		if (oggetto.repeat<0){oggetto.repeat=0;oggetto.Animate =false;
		 		if (oggetto.HideOnFinish){oggetto.Visible=false;}
		 		}
		 		else{oggetto.FrameCount=0;oggetto.Animate =true;}
		 		}
		 		else{
		 		oggetto.Animate =true;
		 		}
		 		}
			}
		 	else{oggetto.FrameCount=0;}
		 	}
	// A resting Base image draws FrameBase and any other state draws the current frame; an empty
	// name skips drawing, and nametopos turns the bitmap name into its texture id.
	if ((!oggetto.Animate)&Base) 
	{if (oggetto.FrameBase.equals("")){exit=true;}
		Nome= oggetto.FrameBase;
		valore=nametopos(Nome);	
	}
	else
	{	if (oggetto.Immagini.size()>0)
	{	if (oggetto.Immagini.get(oggetto.FrameCount).equals("")) {exit=true;}
		Nome= oggetto.Immagini.get( oggetto.FrameCount);	
		valore=nametopos(Nome);				}
	else
	{exit=true;}
	}
	
	if (!exit){ 							
	gl.glPushMatrix();			
	gl.glBindTexture(GL10.GL_TEXTURE_2D, valore);		
	gl.glScalef(width/Larghezza, height/Altezza,0f);	

	// Uses the same screen-to-GL mapping as DrawSquare.
	float posx=(x+(-Larghezza/2f+(width/2f)))/(Larghezza/2f)/(width/Larghezza);		
	// yScroll shifts only the drawn position; the ypos recorded for touch tests is unchanged.
	float posy=y+oggetto.yScroll;
	posy=(-Altezza/2f+(height/2f)+(Altezza-posy-height))/(Altezza/2f)/(height/Altezza);
	gl.glTranslatef(posx,posy,0f);
	// Rotation comes after the translation, so it turns about the point the image was moved to;
	// 360-rotazione turns it clockwise on screen for positive angles.
	if (rotazione!=0f)	
	{
	gl.glRotatef(360f-rotazione, 0f, 0f, 1.0f);		
	}
	
	if (flipH&flipV)
	{
		// A half turn about the z axis mirrors both x and y.
		gl.glRotatef(180f, 0f, 0f, 1.0f);
	}
	if (flipH&!flipV)
	{
		// A half turn about the y axis mirrors x only.
		gl.glRotatef(180f, 0f, 1.0f, 0f);
	}
	if (!flipH&flipV)
	{
		// A half turn about the x axis mirrors y only.
		gl.glRotatef(180f, 1.0f, 0f, 0f);
	}
	
	
	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, oggetto.vertices.length / 3);	
	gl.glPopMatrix();
}
}
}
/**
 * Animate on the GL handle kept by GLInit.
 */
public void Animate(String soggetto, boolean Base,float width,float height,float rotazione,float x,float y,boolean flipH,boolean flipV,long fps,boolean loop)
{
	Animate(GL,soggetto,Base,width,height,rotazione,x,y,flipH,flipV,fps,loop);
}
/**
 * Must run before any loading or drawing. It stores the context and coordinate space, makes
 * bitmaps decode at full size in ARGB_8888 without density scaling, finds the package name used
 * for resource lookups and sets up GL state.
 */
public void Init(GL10 gl,Context context,float altezza,float larghezza,float ratioy)
{
	//Istanzio il context per accedere alla risorse
	 mContext=context;
	 Altezza=altezza;	 
	 ratio=ratioy;
	 Larghezza=larghezza;
	    if(options==null){options = new BitmapFactory.Options();}
	  options.inScaled = false;
	  options.inJustDecodeBounds = false;
	  options.inDither = true;
	  options.inSampleSize = 1;
	  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
 manager = mContext.getPackageManager();
	  PackageInfo info;
			try {
				info = manager.getPackageInfo(mContext.getPackageName(), 0);
				packagename = info.packageName;
			} catch (Exception e) {
				// On failure, packagename keeps its previous value and is still used for lookups.
				System.out.println("Exception in Init() : e = " +e);
			}
			 GLInit(gl);
	 	
	  // GL needs index data in a direct, native-order buffer; this one holds the vertex indices 0
	  // and 2.
	  diagIndices = ByteBuffer.allocateDirect(2);
      diagIndices.order(ByteOrder.nativeOrder());
      diagIndices.put(new byte[] {0,2});       
      diagIndices.flip();	
}
/**
 * Creates a LabelEngine in font file FontFile with color R,G,B, which drawtext later finds by font
 * name; it relies on the context stored by Init.
 */
public void AddLabelFont(GL10 gl, String fontname, String FontFile, int R, int G, int B)
{
	InitPaint(mContext, FontFile,R,G,B);
	LabelEngine numeri=new  LabelEngine();
	Labels.add(numeri);
	Labels.get(Labels.size()-1).initialize(gl,  mLabelPaint, mFace, fontname);	 
}
/**
 * One Paint is shared by all labels, so each call changes the color, size and typeface seen by
 * later label builds; the typeface is read from the fonts/ assets folder.
 */
public void InitPaint(Context context, String Fontname, int R, int G, int B)
{
	mContext=context;
	if (mLabelPaint==null) 
	{
		mLabelPaint = new Paint();
	}
	 mLabelPaint.setTextSize(36);
     mLabelPaint.setAntiAlias(true);     
     mLabelPaint.setARGB(0xff, R, G, B);
         mFace= Typeface.createFromAsset(mContext.getAssets(),"fonts/"+Fontname);
        mLabelPaint.setTypeface(mFace);
}
/**
 * Builds a 1024x512 LabelMaker atlas in font FontFile, names it fontname and renders every string
 * of Stringhe into it.
 */
public void AddLabels(GL10 gl,String fontname,String FontFile,String[] Stringhe, int R, int G, int B,float size)
{	

	InitPaint(mContext, FontFile,R,G,B);

	 LabelMaker label = new LabelMaker(true, 1024, 512,mFace);	 
	  	 
	 FontLabels.add(label);
	 FontLabels.get(FontLabels.size()-1).initialize(gl);
	 FontLabels.get(FontLabels.size()-1).Name=fontname;
	 initlabels(gl,Stringhe,R,G,B,size);
	
}
/**
 * Always fills the most recently added atlas, storing each string with the id add returned so it
 * can be found by its text.
 */
public void initlabels(GL10 gl,String[] Stringhe, int R, int G, int B,float size)
{	
	int indice=FontLabels.size()-1;
	mLabelPaint.setARGB(0xff,R,G,B);
      mLabelPaint.setTextSize(size);	
	FontLabels.get(indice).beginAdding(gl);
    for(int k=0;k<Stringhe.length;k++)
      {	
	String temp=Stringhe[k];    
    int mLabel = FontLabels.get(indice).add(gl, temp, mLabelPaint);
    String[] tempString={temp,String.valueOf(mLabel)};  
  
    FontLabels.get(indice).StringLabels.add(tempString);     
    	}	
	FontLabels.get(indice).endAdding(gl);
}

/**
 * Draws testo with the first LabelEngine whose FontName matches; an unknown font draws nothing.
 * With Offset, x is moved left by the text width times size: width 40 at size 0.5 starts at x-20.
 */
public void drawtext(GL10 gl,String FontName,String testo, float x, float y,float size,boolean Offset)
{
	for(int K=0;K<Labels.size();K++)
	{
		if(Labels.get(K).FontName.equals(FontName))
		{	
		Labels.get(K).setValue(testo);
		 float offset=Labels.get(K).width();
		 if (Offset)
		 {Labels.get(K).draw(gl,x-(offset*size), y,Larghezza, Altezza,size);}
		 else
		 {Labels.get(K).draw(gl, x, y,Larghezza, Altezza,size);}	 
		break;
		}
	}
	
	}
public void DrawNumber(GL10 gl,String FontName, int numero ,float x, float y,float size,boolean offset)
{
	drawtext( gl,FontName, String.valueOf(numero), x, y, size,offset);
}
/**
 * Appends an image and registers its textures: FrameBase under the image's own name and each frame
 * under its own file name. Bitmaps already registered keep their texture id, so a shared frame is
 * uploaded once.
 */
public void loadGLTextures2(GL10 gl,String ImageName,String[] Frames,String Framebase,boolean touchable,boolean eCheckAlpha) {
	
	Images.add(	new Image2D());
	Images.get(Images.size()-1).Nome=ImageName;
	Images.get(Images.size()-1).Touchable=touchable;
	Images.get(Images.size()-1).CheckAlpha=eCheckAlpha;

	Images.get(Images.size()-1).Init2(Frames,Framebase);
// Create our textures.
if (!(Framebase.equals("")))
{AddImage(gl,ImageName, Framebase);}
	if (Frames!=null)
	{
    for (int i=0;i<Frames.length;i++)
    {
     	AddImage(gl,Frames[i] , Frames[i]);
    }
    }
    
}
/**
 * loadGLTextures2 on the GL handle kept by GLInit. AsFirstElement puts the image first in Images,
 * so touches test it after all the others.
 */
public void loadGLTextures2(String ImageName,String[] Frames,String Framebase,boolean touchable,boolean eCheckAlpha,boolean AsFirstElement)
{
	loadGLTextures2(GL,ImageName,Frames,Framebase,touchable,eCheckAlpha);
	if (AsFirstElement){Images.add(0,Images.remove(Images.size()-1));}
}
/**
 * Returns the texture id of the first entry using this bitmap, or -1 if none does.
 */
public int CheckIfImageExist(String NomeImmagine)
{
	boolean trovato=false;
	int posizione=-1;
	for (int i=0;i<NomiImmagini.size();i++)
		{		
			
			 if (!trovato&NomiImmagini.get(i)[1].equals(NomeImmagine)) 
			 {
				 posizione=Integer.valueOf(NomiImmagini.get(i)[2]);				
			 	break; 
			 	} 		
		} 			
return posizione;
}
/**
 * Only switches the base picture's name and uploads nothing, so the new name must already be
 * registered; otherwise nametopos makes Animate draw texture 0.
 */
public void ReloadGLTexturesSimple(String soggetto,String Framebase)
{
for(int k=0;k<Images.size();k++)
 {
	if(Images.get(k).Nome.equals(soggetto))
	{   Images.get(k).FrameBase= Framebase;

		
	break;
	}
 }
}
/**
 * Swaps pictures in place by reusing texture ids. For FrameBase, entries named soggetto get the
 * new bitmap name, and the new bitmap is uploaded once into the old bitmap's texture id. For
 * Frames, Frames[ii] replaces the image's ii-th frame, and its registry entry is renamed and
 * re-uploaded the same way; Frames must not be longer than the image's frame list. Any other entry
 * sharing an old texture id shows the new picture too.
 */
public void ReloadGLTextures2(GL10 gl,String soggetto, String[] Frames,String Framebase,boolean touchable,boolean eCheckAlpha)
{
	String Immagineold;
	int PositionID =0;	
	String oldOpenGLID="";
	int oldframePosition=0;
	int ii;
	int i;
	int k;
	Image2D oggetto= new Image2D();
	
	boolean trovato=false;
	//Controllo il nome
if (!Framebase.equals(""))
{	
for (i=0;i<NomiImmagini.size();i++)
	{
		if  (NomiImmagini.get(i)[0].equals(soggetto)) 
		{ 
			PositionID=Integer.valueOf(NomiImmagini.get(i)[2]);
			oldOpenGLID=NomiImmagini.get(i)[1];
			// The lookup runs before the rename below, so it finds the texture that still holds
			// the old bitmap.
			oldframePosition=CheckIfImageExist(oldOpenGLID);				
			NomiImmagini.get(i)[1]=Framebase;
		
			if (!trovato&oldframePosition!=-1)
			{		 
				ReAddImage(gl,oldframePosition, Framebase);
				trovato=true;
				 }
			
			 oggetto=new Image2D();
				for(k=0;k<Images.size();k++)
				 {
					if(Images.get(k).Nome.equals(soggetto))
					{  
						
						oggetto=Images.get(k);
						oggetto.FrameBase= Framebase;
					break;
					}
				 }
			
		} 	
		
	}
}


	if (Frames!=null)
	{			 oggetto=new Image2D();
	for(k=0;k<Images.size();k++)
	 {
	
		if(Images.get(k).Nome.equals(soggetto))
		{
		oggetto=Images.get(k);
		
		for (ii=0;ii<Frames.length;ii++)
		{	
			
			 Immagineold=oggetto.Immagini.get(ii);
			oggetto.Immagini.set(ii, Frames[ii]);
			   trovato=false;
			for (i=0;i<NomiImmagini.size();i++)
			{
				if  (NomiImmagini.get(i)[0].equals(Immagineold)) 
				{ 
					PositionID=Integer.valueOf(NomiImmagini.get(i)[2]);
					oldOpenGLID=NomiImmagini.get(i)[1];
					oldframePosition=CheckIfImageExist(Immagineold);				
					NomiImmagini.get(i)[0]=Frames[ii];   
					NomiImmagini.get(i)[1]=Frames[ii];		
				
					if (!trovato&oldframePosition!=-1)
					{		 
						ReAddImage(gl,oldframePosition, Frames[ii]);
						trovato=true;
						 }
				} 			
			}
		}
		break;
		}
	 }
	}

	
	
	
}
/**
 * Uploads the image's bitmap again into its texture id, as after the GL context was lost.
 */
public void ReloadGLTexture(String soggetto,boolean AsFirstElement)
{
	// Only the entry registered under soggetto is re-uploaded; for an image from loadGLTextures2
	// that is its FrameBase, since its frames are registered under their own names.
	for (int i=0;i<NomiImmagini.size();i++)
	{
		if (NomiImmagini.get(i)[0].equals(soggetto))
		{
			ReAddImage(GL,Integer.valueOf(NomiImmagini.get(i)[2]),NomiImmagini.get(i)[1]);
			break;
		}
	}
	for (int k=0;k<Images.size();k++)
	{
		if (AsFirstElement&Images.get(k).Nome.equals(soggetto)){Images.add(0,Images.remove(k));break;}
	}
}
/**
 * Decodes the raw bitmap and uploads it into texture id ID, replacing what that id held, without
 * touching the registry.
 */
public void ReAddImage(GL10 gl,int ID,String ImageBitmap)
{	
		int resourceId=mContext.getResources().getIdentifier(ImageBitmap, "raw", packagename);		
		InputStream is = mContext.getResources().openRawResource(resourceId);
		Bitmap	bitmap = BitmapFactory.decodeStream(is,null,options);		
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ID);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);         
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

}
/**
 * Copies the list into an int array in iteration order; a null element throws.
 */
public static int[] ConvertIntegers(List<Integer> integers)
{
    int[] ret = new int[integers.size()];
    Iterator<Integer> iterator = integers.iterator();
    for (int i = 0; i < ret.length; i++)
    {
        ret[i] = iterator.next().intValue();
    }
    return ret;
}
/**
 * Maps a bitmap name to the texture id of the first matching entry; an empty or unknown name gives
 * 0.
 */
public int nametopos(String nome)
{	int i;
	
	int numero=0;
if (!nome.equals("")){

		for (i=0;i<NomiImmagini.size();i++)
		{
			
			 if (NomiImmagini.get(i)[1].equals(nome)) 
			 {
				numero=Integer.valueOf(NomiImmagini.get(i)[2]);		
				return numero;
			 	 
			 } 		
		} 			
}
return numero;
}
}
