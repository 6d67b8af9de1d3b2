package evrilio.talren.business.variability;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;

/**
 * Series of calculations of a situation in which the variable parameters take the values of an
 * experimental plan of 1 + 2n calculations for n parameters: the first calculation takes every
 * parameter at its current mean; calculation 2i+1 takes parameter i at its mean minus one standard
 * deviation and calculation 2i+2 at its mean plus one standard deviation, the others staying at
 * their mean.<br>
 * The study is attached to its parameters from its creation until maybeStartNewIteration() has
 * gone past the last calculation; meanwhile the compilation of the situation reads their values
 * through {@link VariabilityManager#getStudiedParameterCurrentValue}.
 */
public abstract class Study {

    /**
     * The studied parameters, in the order of the experimental plan.
     */
    private final List2<VariableParameter> variableParameters;

    /**
     * The number of the current calculation, -1 before the first one.
     */
    private int currentIterationNumber;

    /**
     * True once the study has gone past its last calculation and left its parameters.
     */
    private boolean finished;

    /**
     * Constructor.<br>
     * The study is attached to each parameter.
     *
     * @param variableParameters The studied parameters.
     * @param situation The situation calculated at each iteration, whose variability manager holds
     *        the parameters.
     */
    protected Study(Sequence<VariableParameter> variableParameters, Situation situation) {
        // The order of this list decides which calculation moves which parameter, and it must
        // match the rows read by ResultCarousel.
        this.variableParameters = new SmartList<VariableParameter>(variableParameters);
        // Starts at -1 so that the first maybeStartNewIteration() goes to calculation 0.
        currentIterationNumber = -1;
        finished = false;

        for (VariableParameter variableParameter : this.variableParameters) {
            // The parameters read this study's values from construction on. While the number is
            // still -1, every parameter gets its mean.
            variableParameter.setStudy(this);
        }
    }

    /**
     * @return The count of calculations of the study, 1 + 2n for n parameters.
     */
    public int getTotalIterationCount() {
        // For 3 parameters this gives 7 calculations, numbered 0 to 6. With no parameters, there
        // is 1 calculation at the means.
        return 1 + 2 * variableParameters.size();
    }

    /**
     * @return The number of the current calculation, starting from 0.
     */
    public int getCurrentIterationNumber() {
        return currentIterationNumber;
    }

    /**
     * Goes to the next calculation.<br>
     * Past the last one, the study leaves its parameters, which take back their own values.
     *
     * @return True if there is a new calculation to run, false if the study is over.
     */
    public boolean maybeStartNewIteration() {
        // Once finished, further calls change nothing, so the parameters are never detached twice.
        if (finished) {
            return false;
        }

        currentIterationNumber++;
        if (currentIterationNumber < getTotalIterationCount()) {
            return true;
        }

        for (VariableParameter variableParameter : variableParameters) {
            // Detaching happens only on the call after the last calculation. A caller that stops
            // before getting false leaves the parameters attached.
            variableParameter.setStudy(null);
        }
        finished = true;

        return false;
    }

    /**
     * Gets the value that a parameter takes in the current calculation.
     *
     * @param variableParameter The studied parameter.
     * @return The value of the parameter for the current calculation.
     */
    public double getCurrentValueForParameter(VariableParameter variableParameter) {
        // A parameter that is not in the study gets index -1 and therefore its mean.
        int index = variableParameters.indexOf(variableParameter);

        // For index 1, calculation 3 takes the mean minus one deviation and calculation 4 the mean
        // plus one deviation.
        if (index >= 0 && currentIterationNumber == 2 * index + 1) {
            return variableParameter.getCurrentMean() - variableParameter.getCurrentStandardDeviation();
        } else if (index >= 0 && currentIterationNumber == 2 * index + 2) {
            return variableParameter.getCurrentMean() + variableParameter.getCurrentStandardDeviation();
        } else {
            return variableParameter.getCurrentMean();
        }
    }
}
