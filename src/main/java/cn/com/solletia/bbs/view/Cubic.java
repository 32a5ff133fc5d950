package cn.com.solletia.bbs.view;

public class Cubic {    
	  
    /**
     * Here end is the total change. Time 0 gives start and duration gives start+end; at halfway
     * the result is start+0.875*end.
     */
    public static float easeOut(float time, float start, float end, float duration) {  
        return end * ((time = time / duration - 1) * time * time + 1) + start;  
    }   
  
  
}
