package cbge;

/**
 * Überklasse für alle Threads. Dient zur Verwaltung der FPS, der Geschwindigkeit und der Tätigkeit eines Threads.
 * 
 */
public abstract class CBThread {

    /**
     * Maximale Frames pro Sekunde, die verwendet werden sollen
     */
    public static int MAX_FPS = 50;

    private volatile boolean run = false;
    private volatile boolean inLoop = false;
    private double speed = 1;
    private volatile long pause = 0;
    /** Timestamp of quitLoop() while the pause lasts, else 0 */
    private volatile long quit = 0;

    /**
     * The threads form a ring. Each pass signals syncro and waits for its own flag, so linked
     * threads run in lockstep. A lone thread points to itself.
     */
    private volatile CBThread syncro = this;
    private volatile boolean syncronized = false;

    /**
     * Startet den Thread. Das Thread-Objekt wird zuerst über die init()-Methode
     * initialisiert, dann werden die work(double)-Methoden regelmäßig
     * aufgerufen. Dieses wird solange fortgeführt, bis stop() den Thread
     * schließt oder ein Fehler aufgetreten ist.
     * 
     * @return der neue Thread, null wenn init() den Start abbricht
     */
    public Thread start() {
	if (run)
	    CBError.error("cbge.CBThread.start(): Thread ist bereits aktiv");
	try {
	    init();
	} catch (InitializationInterruptedException e) {
	    end();
	    return null;
	}
	run = true;
	Thread t = new Thread(new Runnable() {
	    @Override
	    public void run() {
		double fps = MAX_FPS;
		long time = System.nanoTime();
		while (run) {
		    inLoop = true;
		    // Example: at 50 fps and speed 2, work receives 25.
		    work(fps / speed);
		    syncro.syncronized = true;
		    while(!syncronized)
			Thread.yield();
		    syncronized = false;
		    long newTime = System.nanoTime();
		    // Sleeps in 10 ms steps until a frame has lasted at least 1/MAX_FPS, not counting
		    // pause time. At 50 that is 20 ms.
		    while(1E09 / (newTime - time - pause) > MAX_FPS) {
			try {
			    Thread.sleep(10);
			} catch (InterruptedException e) {}
			newTime = System.nanoTime();
		    }
		    // Averages the old estimate with this frame's rate. Example: 50 and a 25 ms frame (40)
		    // give 45.
		    fps = (fps + 1000000000. / (newTime - time - pause)) / 2;
		    time = newTime;
		    // A pause is subtracted for one frame only. A pause that still lasts counts from the
		    // end of this frame on.
		    synchronized (CBThread.this) {
			pause = 0;
			if (quit != 0)
			    quit = newTime;
		    }
		    inLoop = false;
		}
	    }
	});
	t.start();
	return t;
    }

    /**
     * Beendet den Thread, aber nicht sofort. Das Thread-Objekt wird erst beendet, wenn es nicht mehr in einer Schleife steckt.
     */
    public void stop() {
	if (!run)
	    CBError.error("cbge.CBThread.stop(): Thread ist noch nicht aktiv");
	run = false;
	new Thread( () -> {
	    while (inLoop) {
		try {
		    Thread.sleep(25);
		} catch (InterruptedException e) {}
	    }
	    // Takes this thread out of the ring and releases the next one, so it does not wait
	    // forever for this one.
	    synchronized (CBThread.class) {
		CBThread vor = syncro;
		while (vor.syncro != CBThread.this)
		    vor = vor.syncro;
		vor.syncro = syncro;
		syncro.syncronized = true;
		syncro = CBThread.this;
	    }
	    end();
	}).start();
    }

    /**
     * Macht eine Pause, bis enterLoop() aufgerufen wird.
     */
    public synchronized void quitLoop() {
	// Holds a timestamp until enterLoop() turns it into a duration.
	quit = System.nanoTime();
    }

    /**
     * Beendet die Pause, sofern sie abgebrochen wurde.
     */
    public synchronized void enterLoop() {
	pause = System.nanoTime() - quit;
	quit = 0;
    }

    /**
     * Gibt an, ob der Thread gerade pausiert
     * 
     * @return Pausiert der Thread?
     */
    public boolean paused() {
	// Also true after enterLoop() until the current pass ends.
	if (pause != 0 || quit != 0)
	    return true;
	return false;
    }

    /**
     * Abbild der Geschwindigkeit
     * 
     * @return Die Geschwindigkeit
     */
    public double speed() {
	return speed;
    }

    /**
     * Veränderung der Geschwindigkeit. Dabei ist 1 normal, mit kleineren Werten
     * langsamer, mit größeren schneller
     * 
     * @param speed
     *            Die neue Geschwindigkeit
     */
    public void speed(double speed) {
	this.speed = speed;
    }

    /**
     * Abbild des Status
     * 
     * @return Ob der Thread gerade aktiv ist
     */
    public boolean run() {
	return run;
    }

    /**
     * Initialisiert alle Ladebalken oder Menüanimationen
     * 
     * @throws InitializationInterruptedException
     *             Wird benutzt, um anzuzeigen, dass der Start abgebrochen werden
     *             soll
     */
    protected void init() throws InitializationInterruptedException {
    }

    /**
     * Schließt alle Ladebalken usw.
     */
    protected void end() {
    }

    protected abstract void work(double fps);
    
    public void syncronize(CBThread newThread) {
	// Inserts newThread into the ring directly after this thread.
	newThread.syncro = syncro;
	syncro = newThread;
    }

    /**
     * Wird benutzt, um anzuzeigen, dass der Start abgebrochen werden soll.
     */
    public static class InitializationInterruptedException extends Exception {
	private static final long serialVersionUID = 1L;
    }

}
