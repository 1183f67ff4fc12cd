/*
 * Models one on-screen drum: its saved layout in base units, the same layout scaled for drawing,
 * its sound and its hit animation. Inizializza must run first: it fixes the scale, loads the
 * textures and registers the sound, and the later setters divide by that scale. Play starts the
 * sound on a new thread and sets an amplitude in rotazione. Disegna, called once per frame, draws
 * with that amplitude and shrinks it until it reaches zero, then clears StrumentoPremuto.
 * ToStringArray writes the saved fields as a bracketed section of key=value lines.
 */
package com.evlalio.app.mydrums;

import java.util.LinkedList;

public class Strumento {
    public String IndiceStrumento = "0";
    public String TipoStrumento;
    public String Nome;
    public String NomeHammer;
    public String Suono;
    public float rotazione = 0;
    public Boolean StrumentoPremuto = false;
    public Boolean Enabled = false;
    public float Xpos = 0;
    public float Ypos = 0;
    public float Width = 200;
    public float Height = 200;
    public float XposDraw = 0;
    public float YposDraw = 0;
    public float WidthDraw = 200;
    public float HeightDraw = 200;
    public float Volume = 100;
    public String Animazione = "Zoom";
    public boolean Editing = false;
    public float RotazioneStrumento = 0;
    /**
     * Ratio of draw size to base size, set only by Inizializza; before that it is 0, so the draw
     * setters would divide by zero and give infinity or NaN.
     */
    private float Ratiox = 0;
    boolean toccato = false;
    public float XTouchOld, YTouchOld;
    /**
     * Frame names passed to the bass drum's hammer texture.
     */
    String[] Hammer = {"hammer5", "hammer5", "hammer3","hammer1","hammer0"};

    audiofactory Suoni;


    public void Inizializza(GLEngine Engine, float ratiox, audiofactory mSuoni) {
        this.Suoni = mSuoni;
        this.Nome = TipoStrumento + IndiceStrumento;
        this.NomeHammer = "Hammer"+IndiceStrumento;
        // For example, Width 200 with ratiox 1.5 gives WidthDraw 300.
        WidthDraw = Width * ratiox;
        HeightDraw = Height * ratiox;
        XposDraw = Xpos * ratiox;
        YposDraw = Ypos * ratiox;
        Ratiox = ratiox;

        if(TipoStrumento.equals("bassdrum")==true)
        {
            Engine.loadGLTextures2(NomeHammer, Hammer, "hammer0",true, true, false);
        }
        Engine.loadGLTextures2(Nome, null, TipoStrumento, true, true, false);
        InitSound();

    }
    /**
     * Inverse of the scaling in Inizializza, so the saved values follow a drag on screen: x 300 at
     * ratio 1.5 stores Xpos 200.
     */
    public void SetXYposDraw(float x, float y)
    {
        XposDraw=x;
        Xpos=XposDraw/Ratiox;
        YposDraw=y;
        Ypos=YposDraw/Ratiox;
    }
    public void SetWHposDraw(float w, float h)
    {
        WidthDraw=w;
        Width=WidthDraw/Ratiox;
        HeightDraw=h;
        Height=HeightDraw/Ratiox;
    }
    public void InitSound() {
        Suoni.ADDSoundFX(Suono);
    }
    public void SetSound(String MySound) {
        Suono=MySound;
        Suoni.ADDSoundFX(Suono);
    }


    public void ReloadImage(GLEngine Engine, boolean Blocca) {
        Engine.ReloadGLTexture(Nome, Blocca);
    }

    public void Disegna(GLEngine Engine) {
        float Rot = 0;
        float zoom = 0.1f;
        // Animazione Oscillazione
        if (Animazione.equals("Osc") == true) {
            Rot=rotazione;
            Engine.Animate(Nome, true, WidthDraw, HeightDraw, RotazioneStrumento+rotazione, XposDraw, YposDraw,false,false,1,true);
            if (Rot > 0) {
                // Both branches compute Rot = -0.9 * Rot: 20 becomes -18, then 16.2, flipping
                // sides and shrinking 10% per frame until it drops below 5.
                Rot -= (0.9f + 1) * Rot;
            } else {
                Rot += (-0.9f - 1) * Rot;
            }
            if (Math.abs(Rot) < 5) {
                Rot = 0;
                StrumentoPremuto = false;
            }
            rotazione = Rot;
        }
        else if(Animazione.equals("Jmp")==true)
        {
            // The amplitude is forced negative so the vertical offset rotazione*Ratiox points the
            // same way on every hit; it goes from -20 to -6 to 0.
            if(rotazione>0) rotazione*=-1;
            Rot=rotazione;
            Engine.Animate(Nome, true, WidthDraw, HeightDraw, RotazioneStrumento, XposDraw, YposDraw+rotazione*Ratiox,false,false,1,true);
            Rot -= 0.7f * Rot;
            if (Math.abs(Rot) < 5) {
                Rot = 0;
                StrumentoPremuto = false;
            }
            rotazione = Rot;
        }
        else if(Animazione.equals("Zoom")==true)
        {
            if(rotazione>0) rotazione*=-1;
            Rot=rotazione;
            // With Rot -20, azoom is 0.1*(-20/15), about -0.133, so the drum is drawn about 13%
            // smaller and shifted by half the lost size to stay centred.
            float azoom=zoom*(Rot/15);
            Engine.Animate(Nome, true, WidthDraw*(1+azoom), HeightDraw*(1+azoom), RotazioneStrumento, XposDraw-(WidthDraw*(azoom/2)), YposDraw-(HeightDraw*(azoom/2)),false,false,1,true);
            if(TipoStrumento.equals("bassdrum")==true)
            {
                // toccato is set by Play, so the hammer texture is reset once per hit.
                if(toccato==true)
                {
                    Engine.SetRepeat(NomeHammer, 0);
                    Engine.SetAnimate(NomeHammer,true);
                    toccato=false;
                }
                Engine.Animate(NomeHammer, true, WidthDraw, HeightDraw, RotazioneStrumento, XposDraw, YposDraw, false, false, 10, false);
            }

            // Keeps 20% of the amplitude per frame: -20, -4, -0.8, then 0.
            Rot -= 0.8f * Rot;
            if (Math.abs(Rot) < 1) {
                Rot = 0;
                StrumentoPremuto = false;

            }
            rotazione = Rot;
        }
    }

    public void Play() {

        Play(20);
    }

    /**
     * rot is the amplitude Disegna starts from; Play() uses 20.
     */
    public void Play(float rot) {
        this.rotazione = (rot);
        Play play = new Play();
        play.setPriority(Thread.MAX_PRIORITY);
        play.start();
        toccato=true;
    }

    /**
     * Writes a "[index]" header and then key=value lines; positions, sizes and volume are cut to
     * whole numbers, and draw values and animation state are not written.
     */
    public String[] ToStringArray() {
        LinkedList<String> Stringhe = new LinkedList<String>();
        char parentesi = '[';
        Stringhe.add(parentesi + IndiceStrumento + ']');
        Stringhe.add("TipoStrumento=" + TipoStrumento);
        Stringhe.add("Suono=" + Suono);
        Stringhe.add("Xpos=" + String.valueOf((int) Xpos));
        Stringhe.add("Ypos=" + String.valueOf((int) Ypos));
        Stringhe.add("Width=" + String.valueOf((int) Width));
        Stringhe.add("Height=" + String.valueOf((int) Height));
        Stringhe.add("Volume=" + String.valueOf((int) Volume));
        Stringhe.add("Enabled=" + String.valueOf(Enabled));
        Stringhe.add("Animazione=" + Animazione);
        Stringhe.add("RotazioneStrumento=" + String.valueOf(RotazioneStrumento));
        String[] stringhe = Stringhe.toArray(new String[Stringhe.size()]);
        return (stringhe);
    }


    class Play extends Thread {

        @Override
        public void run() {
            // Volume is a percentage, so 100 plays at 1.0.
            Suoni.PlaysoundVol(Suono, 1.0f, Volume / 100);

        }

    }
}
