/*
 * Keeps an in-memory list of events recorded from live playing and replays them on a background
 * thread. While recording, each timed Add method measures the time since the previous event,
 * stores it as that event's delay and appends a new event. StartRecording must run first so the
 * list has an entry for those methods to update. StartPlaying launches a Play thread that reads
 * events in order through GetNextEvent, acts on each in PlayEvent and waits out its delay. The
 * thread runs as long as Status stays "Playing", so StopPlaying, PausePlaying or a Stop event end
 * it.
 */
package com.evlalio.app.mydrums;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Records and replays a list of timed events. Each event's Tick is the delay in ms after it fires
 * before the next one fires. For example, Start at 0 ms, notes at 300 ms and 800 ms and Stop at
 * 1000 ms give Start.Tick=300, first note Tick=500, last note Tick=200, Stop.Tick=0.
 */
public class Sequencer {

    LinkedList<Strumento> Tasti;
    ArrayList<Evento> Eventi = new ArrayList<Evento>();
    /**
     * Index of the last event handed out; -1 means the next read returns the first event.
     */
    int sequencecounter = -1;
    /**
     * Stream id returned for the most recent RhythmOn; it is the one later stopped.
     */
    int IDRitmoStop = 0;
    /**
     * While recording, the wall-clock time in ms of the most recent event, from which the next
     * delay is measured.
     */
    long StartTick = 0;
    boolean loop = false;
    audiofactory Suoni;
    Context Context;

    /**
     * Holds "Stop", "Playing", "Pause" or "Recording"; the Play thread polls it to decide whether
     * to keep going.
     */
    private String Status = "Stop";

    public Sequencer(Context contesto, audiofactory suoni) {
        super();
        this.Context = contesto;
        this.Suoni = suoni;
    }

    public String GetStatus() {
        return (this.Status);
    }

    /**
     * Writes one "tick,type,value" line per event in list order; OptVal, xpos and ypos are not
     * written, so a loaded track lacks them.
     */
    public String[] GetEventsStringArray() {
        String[] stringhe = new String[this.Eventi.size()];
        for (int k = 0; k < this.Eventi.size(); k++) {
            stringhe[k] = String.valueOf(this.Eventi.get(k).Tick) + "," + this.Eventi.get(k).TipoEvento + "," + String.valueOf(this.Eventi.get(k).Valore);
        }
        return (stringhe);
    }

    /**
     * Expects the "tick,type,value" lines made by GetEventsStringArray. OptVal, xpos and ypos are
     * not restored. A bad number throws NumberFormatException and a short line throws
     * ArrayIndexOutOfBoundsException, leaving the events read so far.
     */
    public void LoadTrack(String[] stringhe) {
        this.Eventi.clear();
        String delimiter = ",";
        Evento evento;
        String[] campi;
        for (int k = 0; k < stringhe.length; k++) {
            evento = new Evento();
            campi = stringhe[k].split(delimiter);
            evento.Tick = Long.valueOf(campi[0]);
            evento.TipoEvento = campi[1];
            evento.Valore = Integer.valueOf(campi[2]);
            this.Eventi.add(evento);
        }
    }


    /**
     * Advances the cursor and returns the event there. Past the end it wraps to index 0 when loop
     * is set; otherwise it returns null and resets the cursor to -1, so the next playback starts
     * over.
     */
    private Evento GetNextEvent() {
        sequencecounter++;
        Evento evento;
        if (sequencecounter >= Eventi.size()) {
            if (this.loop == true) {
                sequencecounter = 0;
                evento = Eventi.get(sequencecounter);
            } else {
                evento = null;
                sequencecounter = -1;
            }
        } else {
            evento = Eventi.get(sequencecounter);
        }
        return (evento);
    }


    /**
     * An active recording is closed first, which appends its Stop event; with an empty list no
     * thread is started.
     */
    public void StartPlaying(LinkedList<Strumento> tasti) {
        this.Tasti = tasti;
        if (Status.equals("Recording")) {
            MainActivity.StopRecording = true;
            StopRecording();
        }
        if (this.Eventi.size() > 0) {
            this.Status = "Playing";
            Play play = new Play();
            play.setPriority(Thread.MAX_PRIORITY);
            play.start();

        }
    }

    /**
     * The Play thread ends at its next Status check; resetting the cursor makes the next
     * StartPlaying begin at the first event.
     */
    public void StopPlaying() {
        Status = "Stop";
        Suoni.Stopsound(IDRitmoStop);
        sequencecounter = -1;
    }

    /**
     * Ends the Play thread but keeps the cursor, so the next StartPlaying resumes with the event
     * after the last one played.
     */
    public void PausePlaying() {
        Status = "Pause";
    }

    /**
     * Timing starts here; the Start event gets its real delay when the next event is added.
     */
    public void StartRecording() {
        this.StartTick = System.currentTimeMillis();
        sequencecounter = -1;
        this.Eventi.clear();
        this.Status = "Recording";
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "Start";
        mEvento.Valore = 0;
        mEvento.Tick = 0;
        this.Eventi.add(mEvento);
    }

    public void StopRecording() {
        this.Status = "Stop";
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "Stop";
        mEvento.Valore = 0;
        mEvento.Tick = 0;
        // Closes the timing of the last recorded event; the Stop event itself keeps Tick 0, so
        // playback does not wait after it.
        this.Eventi.get(this.Eventi.size() - 1).Tick = System.currentTimeMillis() - this.StartTick;
        this.Eventi.add(mEvento);
    }

    private Evento PlayEvent(LinkedList<Strumento> Tasti) {
        Evento mEvento;
        mEvento = this.GetNextEvent();
        if (mEvento != null) {
            if (mEvento.TipoEvento.equals("NoteON")) {
                // Valore indexes the instrument list given to StartPlaying, and Context must be a
                // MainActivity for the drumstick call.
                Tasti.get(mEvento.Valore).Play(mEvento.OptVal);
                ((MainActivity) Context).PlayBacchetta(mEvento.xpos, mEvento.ypos);
            } else if (mEvento.TipoEvento.equals("NoteOFF")) {
                // NoteOFF events need no action during playback
            } else if (mEvento.TipoEvento.equals("Start")) {
                this.Status = "Playing";
            } else if (mEvento.TipoEvento.equals("RhythmOn")) {
                // Only the most recent rhythm stream id is kept. RhythmOff, Stop and StopPlaying stop
                // that one.
                IDRitmoStop = Suoni.Playsound(mEvento.Valore, 1.0f, -1);
            } else if (mEvento.TipoEvento.equals("RhythmOff")) {
                Suoni.Stopsound(IDRitmoStop);
            } else if (mEvento.TipoEvento.equals("Stop")) {
                if (this.loop == true) {
                    // On a loop the cursor is set to 0, so the next event read is the one at index
                    // 1.
                    sequencecounter = 0;
                } else {
                    this.Status = "Stop";
                    Suoni.Stopsound(IDRitmoStop);
                    sequencecounter = -1;
                }
            }
        }
        return (mEvento);

    }

    private Evento PlayEvent() {
        return (this.PlayEvent(this.Tasti));
    }

    /**
     * Appends with a caller-given delay and leaves the previous event untouched, unlike the
     * overloads that time themselves from StartTick.
     */
    public void AddNoteON(int indice, long tick) {
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "NoteON";
        mEvento.Valore = indice;
        mEvento.Tick = tick;
        Eventi.add(mEvento);
    }

    public void AddRhythmON(int IDRitmo) {
        int numeroevento = Eventi.size() - 1;
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "RhythmOn";
        mEvento.Valore = IDRitmo;
        mEvento.Tick = 0;
        // The time elapsed since the previous event becomes that event's delay
        long TempTick = System.currentTimeMillis() - this.StartTick;
        this.StartTick = System.currentTimeMillis();
        Eventi.get(numeroevento).Tick = TempTick;
        Eventi.add(mEvento);
    }

    public void AddRhythmOFF(int IDRitmo) {
        int numeroevento = Eventi.size() - 1;
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "RhythmOff";
        mEvento.Valore = IDRitmo;
        mEvento.Tick = 0;
        long TempTick = System.currentTimeMillis() - this.StartTick;
        this.StartTick = System.currentTimeMillis();
        Eventi.get(numeroevento).Tick = TempTick;
        Eventi.add(mEvento);
    }

    public void AddNoteOFF(int numeronota, long tick) {
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "NoteOFF";
        mEvento.Valore = numeronota;
        mEvento.Tick = tick;
        Eventi.add(mEvento);
    }

    /**
     * Timed like AddRhythmON: if StartTick is 1000 and this runs at 1250, the previous event gets
     * Tick 250 and StartTick becomes 1250. OptVal is passed to the instrument's Play on replay,
     * and x, y to the drumstick call.
     */
    public void AddNoteON(int indice, float rotazione, float x, float y) {
        int numeroevento = Eventi.size() - 1;
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "NoteON";
        mEvento.Valore = indice;
        mEvento.OptVal = rotazione;
        mEvento.Tick = 0;
        mEvento.xpos = x;
        mEvento.ypos = y;
        long TempTick = System.currentTimeMillis() - this.StartTick;
        this.StartTick = System.currentTimeMillis();
        Eventi.get(numeroevento).Tick = TempTick;
        Eventi.add(mEvento);
    }

    /**
     * Gives the new event a fixed 20 ms delay before the next one.
     */
    public void AddNoteON(int indice) {
        AddNoteON(indice, 20);
    }

    public void AddNoteOFF(int numeronota) {
        int numeroevento = Eventi.size() - 1;
        Evento mEvento = new Evento();
        mEvento.TipoEvento = "NoteOFF";
        mEvento.Valore = numeronota;
        mEvento.Tick = 0;
        long TempTick = System.currentTimeMillis() - this.StartTick;
        this.StartTick = System.currentTimeMillis();
        Eventi.get(numeroevento).Tick = TempTick;
        Eventi.add(mEvento);
    }

    /**
     * Times every event from one start point. Each event's Tick is added to a running total, and
     * the thread sleeps in 10 ms steps until that much time has passed since it began. Because
     * waits are measured from TempoIniziale, sleep overshoot does not add up over the track: with
     * ticks 300 and 500, the second and third events fire at about 300 and 800 ms.
     */
    class Play extends Thread {

        @Override
        public void run() {
            long TempoIniziale = System.currentTimeMillis();
            long TempoParziale = 0;
            while (Sequencer.this.Status.equals("Playing")) {

                Evento mEvento = PlayEvent();
                if (mEvento != null) {
                    TempoParziale = TempoParziale + mEvento.Tick;

                    while (System.currentTimeMillis() < (TempoIniziale + TempoParziale)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("PAO", "Paolo TempoParziale = " + TempoParziale);
                    // Without loop, a Stop event ends the thread once its own delay has passed.
                    if (mEvento.TipoEvento.equals("Stop") == true) {
                        if (loop != true) {
                            Status = "Stop";
                        }
                    }
                } else {
                    // Reached when the list runs out with loop off and no Stop event was met, as
                    // with a loaded track that lacks one.
                    Status = "Stop";
                }
            }
        }
    }

}
