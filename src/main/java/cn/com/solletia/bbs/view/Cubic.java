package cn.com.solletia.bbs.view;

public class Cubic {    
	  
    /**
     * Time 0 gives start and duration gives start+change; at halfway the result is
     * start+0.875*change.
     */
    public static float easeOut(float time, float start, float change, float duration) {  
        return change * ((time = time / duration - 1) * time * time + 1) + start;  
    }   
  
  
}
